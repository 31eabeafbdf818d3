/*
 * Holds a contact's id, name and list value, all as strings. The only constructor sets them
 * together, and plain getters and setters change them one field at a time.
 */
package com.dornelio.icalling.india;

public class ContactDetail {

    /**
     * These fields are package-private, so code in the same package can also write them directly.
     */
    String Contact_id;
    String Contact_name;
    String Contact_list;

    public ContactDetail(String id, String name, String list) {
        this.Contact_id = id;
        this.Contact_name = name;
        this.Contact_list = list;
    }

    public String getContact_id() {
        return Contact_id;
    }

    public void setContact_id(String contact_id) {
        Contact_id = contact_id;
    }

    public String getContact_name() {
        return Contact_name;
    }

    public void setContact_name(String contact_name) {
        Contact_name = contact_name;
    }

    public String getContact_list() {
        return Contact_list;
    }

    public void setContact_list(String contact_list) {
        Contact_list = contact_list;
    }
}
