/*
 * Plain holder for a contact's display name, emails and phone numbers.
 */
package com.evneza.engine;

public class User {
    private String _displayName;
    private String _emails[];
    private String _phoneNumbers[];
    
    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    public String getDisplayName() {
        return _displayName;
    }
    
    /**
     * Keeps the caller's array itself, so later edits to it show through getEmails.
     */
    public void setEmails(String emails[]) {
        _emails = emails;
    }

    public String[] getEmails() {
        return _emails;
    }

    public void setPhoneNumber(String[] phoneNumbers) {
        _phoneNumbers = phoneNumbers;
    }

    public String[] getPhoneNumbers() {
        return _phoneNumbers;
    }
    
}
