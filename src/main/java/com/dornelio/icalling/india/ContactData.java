/*
 * Holds one contact's data: an int ID, a name, a phone number and a video path. Values come in
 * through one of the constructors, or the empty one followed by setters, and are read back through
 * the getters.
 */
package com.dornelio.icalling.india;

public class ContactData {

    //private variables
    int _id;
    String _name;
    String _phone_number;
    String _videoPath;

    // Empty constructor
    public ContactData() {

    }

    // constructor
    public ContactData(int id, String name, String _phone_number, String _videoPath) {
        this._id = id;
        this._name = name;
        this._phone_number = _phone_number;
        this._videoPath = _videoPath;
    }

    // constructor
    public ContactData(String name, String _phone_number, String _videoPath) {
        this._name = name;
        this._phone_number = _phone_number;
        this._videoPath = _videoPath;
    }

    // getting ID
    public int getID() {
        return this._id;
    }

    // setting id
    public void setID(int id) {
        this._id = id;
    }

    // getting name
    public String getName() {
        return this._name;
    }

    // setting name
    public void setName(String name) {
        this._name = name;
    }

    // getting phone number
    public String getPhoneNumber() {
        return this._phone_number;
    }

    // setting phone number
    public void setPhoneNumber(String phone_number) {
        this._phone_number = phone_number;
    }

    // getting video path
    public String getVideoPath() {
        return this._videoPath;
    }

    // setting video path
    public void setVideoPath(String path) {
        this._videoPath = path;
    }

}
