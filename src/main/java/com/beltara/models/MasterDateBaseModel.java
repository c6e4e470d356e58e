/*
 * Holds one named record (id, name, parent id, entity type and agency id) and a shared comparator
 * that sorts such records by name without regard to case. Each field starts as a fixed literal
 * rather than null, so a record read before its setters run yields those literals.
 */
package com.beltara.models;

import java.util.Comparator;

public class MasterDateBaseModel {
    private static String name1 = null;
    private static String name2 = null;
    /**
     * These five fields are package-private, so code in com.beltara.models can assign them without
     * the setters. A fresh instance's getCOLUMN_NAME() returns "name", so records whose names were
     * never set all compare equal under masterNameComparator.
     */
    String COLUMN_AGENCY_ID = "agency_id";
    String COLUMN_ENTITY_TYPE = "entity_type";
    String COLUMN_ID = "column_id";
    String COLUMN_NAME = "name";
    String COLUMN_PARENT_ID = "parent_id";
    /**
     * Orders by lower-cased name, e.g. "Bravo" vs "alpha" becomes "bravo" vs "alpha" and sorts
     * alpha first. A null name throws. The lowered pair is kept in local variables.
     */
    public static Comparator<MasterDateBaseModel> masterNameComparator = new Comparator<MasterDateBaseModel>() {
        @Override
        public int compare(MasterDateBaseModel model, MasterDateBaseModel otherModel) {
            String name1 = model.getCOLUMN_NAME().toLowerCase();
            String name2 = otherModel.getCOLUMN_NAME().toLowerCase();
            return name1.compareTo(name2);
        }
    };

    public String getCOLUMN_AGENCY_ID() {
        return this.COLUMN_AGENCY_ID;
    }

    public String getCOLUMN_ENTITY_TYPE() {
        return this.COLUMN_ENTITY_TYPE;
    }

    public String getCOLUMN_ID() {
        return this.COLUMN_ID;
    }

    public String getCOLUMN_NAME() {
        return this.COLUMN_NAME;
    }

    public String getCOLUMN_PARENT_ID() {
        return this.COLUMN_PARENT_ID;
    }

    public void setCOLUMN_AGENCY_ID(String agencyId) {
        this.COLUMN_AGENCY_ID = agencyId;
    }

    public void setCOLUMN_ENTITY_TYPE(String entityType) {
        this.COLUMN_ENTITY_TYPE = entityType;
    }

    public void setCOLUMN_ID(String id) {
        this.COLUMN_ID = id;
    }

    public void setCOLUMN_NAME(String name) {
        this.COLUMN_NAME = name;
    }

    public void setCOLUMN_PARENT_ID(String parentId) {
        this.COLUMN_PARENT_ID = parentId;
    }
}
