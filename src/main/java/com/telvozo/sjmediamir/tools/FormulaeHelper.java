/*
 * Collects the distinct variable names in a formula string, where a name is a maximal run of
 * letters and underscores.
 */
package com.telvozo.sjmediamir.tools;

import java.util.HashSet;
import java.util.Set;

public class FormulaeHelper {

    /**
     * Digits end a name, so "x1+y_2*x" gives {"x", "y_"}. After the inner loop, i sits on the
     * non-name character, which the outer increment then skips. A null formula throws
     * NullPointerException.
     */
    public Set<String> getVariableNames(String formula) {
        Set<String> variableNames = new HashSet<>();
        char[] formulaChars = formula.toCharArray();
        for(int i = 0; i < formulaChars.length; i++){
            if(isCharPartOfVariableName(formulaChars[i])){
                StringBuilder name = new StringBuilder(Character.toString(formulaChars[i]));
                while(true){
                    i++;
                    if(i >= formula.length()) break;
                    if(isCharPartOfVariableName(formulaChars[i]))
                        name.append(Character.toString(formulaChars[i]));
                    else break;
                }
                variableNames.add(name.toString());
            }
        }
        return variableNames;
    }

    private boolean isCharPartOfVariableName(char c){
        return Character.isLetter(c) | (c == '_');
    }

}
