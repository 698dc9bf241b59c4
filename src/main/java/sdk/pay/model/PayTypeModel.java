/*
 * Mutable holder for one payment type: its display name, id and contact way, built either empty or
 * all at once.
 */
package sdk.pay.model;

public final class PayTypeModel {

    private String typename = "";
    private String typeid;

    public String getContactWay() {
        return contactWay;
    }

    public void setContactWay(String contactWay) {
        this.contactWay = contactWay;
    }

    public String getTypeid() {

        return typeid;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public PayTypeModel(String typename, String typeid , String contactWay) {
        this.typename = typename;
        this.typeid = typeid;
        this.contactWay = contactWay;
    }

    /**
     * Declared after the constructors but still initialized to "" before any constructor body
     * runs, so the three-argument constructor overwrites it and the no-argument one leaves it
     * empty.
     */
    private String contactWay = "";

    public PayTypeModel(){}

}
