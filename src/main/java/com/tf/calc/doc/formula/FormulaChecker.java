/*
 * Validates formula token bytes by simulating the stack of their postfix order, and scans them for
 * a NOW call or a reference into another book. Each walk steps from tag to tag with Tokens.size.
 */
package com.tf.calc.doc.formula;

import com.tf.calc.doc.CalcWorkbook;

/**
 * Checks on formula bytes (see {@link Tokens}).
 */
public class FormulaChecker {
    /**
     * The number of tokens of well-formed bytes; 0 when they are not: null, a token unknown or
     * cut short, an operator or function without its operands, or not exactly one result.
     */
    public static int check(CalcWorkbook book, byte[] formula) {
        if (formula == null) return 0;
        int depth = 0, count = 0;
        try {
            // Tokens.size throws IllegalArgumentException for an unknown or cut-short token, which
            // the catch below turns into 0.
            for (int p = 0; p < formula.length; p += Tokens.size(formula, p), count++) {
                byte t = formula[p];
                // Stack effect: a FUNC pops its argument count, ADD to GE pop two, NEG and PAREN
                // pop one, and every other token pops none; each token then pushes one result. For
                // NUM NUM ADD, depth goes 1, 2, then 1, and count ends at 3.
                int operands = t == Tokens.FUNC ? formula[p + 2] & 0xFF
                        : t >= Tokens.ADD && t <= Tokens.GE ? 2 : t == Tokens.NEG || t == Tokens.PAREN ? 1 : 0;
                if (depth < operands) return 0;
                depth += 1 - operands;
            }
        } catch (IllegalArgumentException e) {
            return 0;
        }
        return depth == 1 ? count : 0;
    }

    /** Whether the formula calls NOW, whose value changes with every calculation. */
    public static boolean isVolatile(CalcWorkbook book, byte[] formula) {
        for (int p = 0; p < formula.length; p += Tokens.size(formula, p))
            if (formula[p] == Tokens.FUNC && formula[p + 1] == Tokens.NOW) return true;
        return false;
    }

    /** Whether the formula refers to another book. */
    public static boolean hasExternalReference(CalcWorkbook book, byte[] formula) {
        for (int p = 0; p < formula.length; p += Tokens.size(formula, p))
            if (formula[p] == Tokens.REF && (formula[p + 13] & Tokens.EXTERNAL) != 0) return true;
        return false;
    }
}
