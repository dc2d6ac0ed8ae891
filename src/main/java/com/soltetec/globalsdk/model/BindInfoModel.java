/*
 * Holds a list of bind records, each giving an id, aid, bind type, third-party uid, bind and
 * create times as ints, a status, and unbind and update times typed as Object, with plain getters
 * and setters.
 */
package com.soltetec.globalsdk.model;

import java.util.List;

public class BindInfoModel {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private int id;
        /**
         * The three string fields start as "", so their getters return non-null values unless a
         * caller sets null.
         */
        private String aid = "";
        private String bindType = "";
        private String thirdUid = "";
        private int bindTime;
        /**
         * Because this field is typed Object, any value type can be stored here, and callers must
         * check its type before using it; the same holds for updateTime.
         */
        private Object unbindTime;
        private int status;
        private int createTime;
        private Object updateTime;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getAid() {
            return aid;
        }

        public void setAid(String aid) {
            this.aid = aid;
        }

        public String getBindType() {
            return bindType;
        }

        public void setBindType(String bindType) {
            this.bindType = bindType;
        }

        public String getThirdUid() {
            return thirdUid;
        }

        public void setThirdUid(String thirdUid) {
            this.thirdUid = thirdUid;
        }

        public int getBindTime() {
            return bindTime;
        }

        public void setBindTime(int bindTime) {
            this.bindTime = bindTime;
        }

        public Object getUnbindTime() {
            return unbindTime;
        }

        public void setUnbindTime(Object unbindTime) {
            this.unbindTime = unbindTime;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getCreateTime() {
            return createTime;
        }

        public void setCreateTime(int createTime) {
            this.createTime = createTime;
        }

        public Object getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(Object updateTime) {
            this.updateTime = updateTime;
        }
    }
}
