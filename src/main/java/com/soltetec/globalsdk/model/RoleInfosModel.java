/*
 * Read-only list of role records, each of which exposes only its aid.
 */
package com.soltetec.globalsdk.model;

import java.util.List;

/**
 * Wrapper for the role records of an account; data is null until set.
 */
public class RoleInfosModel {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One role record; aid is its only field.
     */
    public static class DataBean {

        private String aid;

        public String getAid() {
            return aid;
        }
    }
}
