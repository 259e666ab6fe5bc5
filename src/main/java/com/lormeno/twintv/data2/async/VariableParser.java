/*
 * Expands $name$ placeholders in a string through a VariableResolver.
 */
package com.lormeno.twintv.data2.async;

public final class VariableParser
{
    // Replaces each $name$ with the resolver's value, recursing until no '$' is left
    public static String parseVariables(String text, VariableResolver resolver)
    {
        try
        {
            if (text != null && text.contains("$"))
            {
                int variableStart = text.indexOf("$");
                if (variableStart < 0)
                {
                    return text;
                }
                // For "a $x$ b" with x resolving to "1", every "$x$" becomes "1", giving "a 1 b".
                // A null resolution becomes empty. A '$' with no closing one makes substring
                // throw, so the text is returned with any earlier replacements done.
                int variableEnd = text.indexOf("$", variableStart + 1);
                String variableName = text.substring(variableStart + 1, variableEnd);

                String variable = resolver.resolve(variableName);
                if (variable == null)
                {
                    variable = "";
                }
                text = text.replace("$"+variableName+"$", variable);
                text= parseVariables(text, resolver);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return text;
    }

    public VariableParser()
    {

    }
}
