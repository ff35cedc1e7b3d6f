/*
 * A user's profile: identity and contact fields, workplace details and the api_key, plus code,
 * status_code and message, the same status fields the reply wrappers carry. All fields are private
 * with getters only, so nothing in this class changes them once they are filled.
 */
package com.welvora.model;

public class User {

    private int id;
    private String username;
    private String mobile_phone;
    private String api_key;
    private String resource_uri;
    private String real_name;
    private String email;
    private String office_phone;
    private String hospital;
    private String department;
    private String job_title;
    private int code;
    private int status_code;
    private String message;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getMobile_phone() {
        return mobile_phone;
    }

    public String getApi_key() {
        return api_key;
    }

    public String getResource_uri() {
        return resource_uri;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getEmail() {
        return email;
    }

    public String getOffice_phone() {
        return office_phone;
    }

    public String getHospital() {
        return hospital;
    }

    public String getDepartment() {
        return department;
    }

    public String getJob_title() {
        return job_title;
    }

    public int getCode() {
        return code;
    }

    public int getStatus_code() {
        return status_code;
    }

    public String getMessage() {
        return message;
    }
}
