/*
 * Maps numeric-string relation codes to upper-case labels for family members. getRelations builds
 * the fixed table of thirteen code and label pairs, and labelOf searches that table by code.
 */
package com.fennotro.data;

import java.util.ArrayList;

public final class FamilyRelation {
    public String code;
    public String label;

    public FamilyRelation() {
    }

    public FamilyRelation(String code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Searches a freshly built list in order and returns the first matching label. It returns an
     * empty string when nothing matches, including for a null code. Example: labelOf("5") gives
     * "SPOUSE (HUSBAND/ WIFE)", and labelOf("14") gives "".
     */
    public static String labelOf(String code) {
        for (FamilyRelation relation : getRelations()) {
            if (relation.code.equals(code)) {
                return relation.label;
            }
        }
        return "";
    }

    /**
     * Builds a new list on every call, so a caller that changes the list does not affect later
     * lookups.
     */
    public static ArrayList<FamilyRelation> getRelations() {
        ArrayList<FamilyRelation> types = new ArrayList<>();
        types.add(new FamilyRelation("1", "FATHER"));
        types.add(new FamilyRelation("2", "MOTHER"));
        types.add(new FamilyRelation("3", "SON"));
        types.add(new FamilyRelation("4", "DAUGHTER"));
        types.add(new FamilyRelation("5", "SPOUSE (HUSBAND/ WIFE)"));
        types.add(new FamilyRelation("6", "HUSBAND"));
        types.add(new FamilyRelation("7", "WIFE"));
        types.add(new FamilyRelation("8", "BROTHER"));
        types.add(new FamilyRelation("9", "SISTER"));
        types.add(new FamilyRelation("10", "DAUGHTER IN LAW"));
        types.add(new FamilyRelation("11", "BROTHER IN LAW"));
        types.add(new FamilyRelation("12", "GRAND DAUGHTER"));
        types.add(new FamilyRelation("13", "GRAND SON"));
        return types;
    }

    /**
     * Returns the label, so any view or string that shows this object shows the label text.
     */
    @Override
    public final String toString() {
        return label;
    }
}
