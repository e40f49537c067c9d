/*
 * Holds two encoded values in mutable static fields and hands them out decoded through
 * PayTools.getDesDecode_forPri, while the other getters decode only literal empty input.
 * reencryptValues decodes a stored search pattern and replacement, rewrites both values with them,
 * and stores the re-encoded results back in the same fields, so later getter calls see the
 * rewritten text.
 */
package com.torsaria.pay;

public class PayKeyStore
{
    public static String primaryValue;
    public static String secondaryValue;
    protected static String replacement;
    protected static String searchPattern;

    /**
     * The fields have no initializers, so without this block they would start as null rather than
     * empty.
     */
    static
    {
        PayKeyStore.primaryValue = "";
        PayKeyStore.secondaryValue = "";
        PayKeyStore.replacement = "";
        PayKeyStore.searchPattern = "";
    }

    protected static String getPrimaryValue()
    {
        return PayTools.getDesDecode_forPri(PayKeyStore.primaryValue, "");
    }

    protected static String getSecondaryValue()
    {
        return PayTools.getDesDecode_forPri(PayKeyStore.secondaryValue, "");
    }

    protected static String getThirdValue()
    {
        return PayTools.getDesDecode_forPri("", "");
    }

    protected static String getFourthValue()
    {
        return PayTools.getDesDecode_forPri("", "");
    }

    protected static String getFifthValue()
    {
        return PayTools.getDesDecode_forPri("", "");
    }

    protected static String getSixthValue()
    {
        return PayTools.getDesDecode_forPri("", "");
    }

    protected static String getSeventhValue()
    {
        return PayTools.getDesDecode_forPri("", "");
    }

    protected static String getEighthValue()
    {
        return PayTools.getDesDecode_forPri("", "");
    }

    protected static String getNinthValue()
    {
        return PayTools.getDesDecode_forPri("", "");
    }

    protected static String getTenthValue()
    {
        return PayTools.getDesDecode_forPri("", "");
    }

    protected static String getEleventhValue()
    {
        return PayTools.getDesDecode_forPri("", "");
    }

    protected static String getTwelfthValue()
    {
        return PayTools.getDesDecode_forPri("", "");
    }

    protected static String getThirteenthValue()
    {
        return PayTools.getDesDecode_forPri("", "");
    }

    // Replaces the search pattern in both decoded values and encodes them again
    protected static void reencryptValues()
    {
        try
        {
            String decodedReplacement = PayTools.getDesDecode_forPri(replacement, "");

            String decodedSearchPattern = PayTools.getDesDecode_forPri(searchPattern, "");

            // replaceAll treats the decoded pattern as a regular expression and gives $ or \ in
            // the replacement special meaning. An invalid pattern throws PatternSyntaxException
            // into the catch.
            primaryValue = PayTools.getDesEncode_forPri(PayTools.getDesDecode_forPri(primaryValue, "").replaceAll(
                    decodedSearchPattern,
                    decodedReplacement), "12345678");
            // If this line throws, primaryValue has already been rewritten while secondaryValue
            // keeps its old text. Each call replaces again on the current fields.
            secondaryValue = PayTools.getDesEncode_forPri(PayTools.getDesDecode_forPri(secondaryValue, "").replaceAll(
                    decodedSearchPattern,
                    decodedReplacement), "12345678");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
