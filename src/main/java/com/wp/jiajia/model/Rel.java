/*
 * Holds a tag string plus nested parameters carrying ID and UUID strings. The fields have package
 * access, so code in com.wp.jiajia.model can read them without the accessors.
 */
package com.wp.jiajia.model;

public class Rel {


    /**
     * params : {"ID":"","UUID":""}
     */

    String Tag;
    Params params;

    public String getTag() {
        return Tag;
    }

    public void setTag(String Tag) {
        this.Tag = Tag;
    }

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    /**
     * Static nested, so a Params can be built on its own and then set on a Rel.
     */
    public static class Params {

        String ID;
        String UUID;

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public String getUUID() {
            return UUID;
        }

        public void setUUID(String UUID) {
            this.UUID = UUID;
        }
    }
}
