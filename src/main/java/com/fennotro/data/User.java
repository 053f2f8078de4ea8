/*
 * Serializable profile record for a user: identity, address, contact, balance, KYC documents and
 * statuses, nominee details and several flags, all held as Strings. Each field starts as an empty
 * string, so a getter returns "" rather than null until a setter stores something else. There is
 * no constructor with arguments. In this class fields are set only through setters, which store
 * values as given without parsing or checks.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * Being Serializable, a whole profile can go into a Bundle or Intent as one extra; every field is
 * a String, which serializes without extra handling.
 */
public class User implements Serializable {
     /**
      * With empty-string defaults, an unset field and an empty value look the same; test with
      * isEmpty() rather than against null.
      */
     private String id = "";
     private String type = "";
     private String fname = "";
     private String lname = "";
     private String address = "";
     private String dob = "";
     private String doj = "";
     /**
      * pincode and the later pin_code are separate fields with near-identical accessors,
      * getPincode and getPin_code; mixing them up compiles but reads the wrong value.
      */
     private String pincode = "";
     private String city = "";
     private String dist = "";
     private String state = "";
     private String country = "";
     private String email = "";
     /**
      * mobile and email are plain text, and their format is not checked.
      */
     private String mobile = "";
     private String adhar_no = "";
     private String pan_no = "";
     private String adhar_file = "";
     private String pan_file = "";
     private String photo_file = "";
     private String password = "";
     private String pin_code = "";
     /**
      * plan and parent are opaque text; this class does not resolve them to other objects.
      */
     private String plan = "";
     private String parent = "";
     /**
      * balance is text; callers must parse it before arithmetic and handle a value that is not a
      * number.
      */
     private String balance = "";
     /**
      * ac_status, like the other status and flag fields, is a String, so checks compare text
      * rather than test a boolean.
      */
     private String ac_status = "";

     private String min_blns_r = "";
     private String min_blns_f = "";
     /**
      * callback_url is kept as a String and is not parsed into a URL object.
      */
     private String callback_url = "";
     private String taluka = "";
     private String business_name = "";
     private String gst_number = "";
     /**
      * kyc_status and the later ekyc_status are separate fields; updating one leaves the other
      * unchanged.
      */
     private String kyc_status = "";
     /**
      * adhar_file_back is separate from adhar_file; these, pan_file, photo_file and bank_document
      * all hold text, and no file contents are read here.
      */
     private String adhar_file_back = "";

     private String middle_name = "";
     private String bank_document = "";
     private String kyc_location = "";
     /**
      * kyc_time and kyc_location are text only; no date or location parsing happens in this class.
      */
     private String kyc_time = "";
     private String ekyc_status = "";
     private String gender = "";
     private String marital_status = "";
     private String landmark = "";
     /**
      * occupation, nominee_name and nominee_relation are free text, with no list of allowed values
      * here.
      */
     private String occupation = "";
     private String nominee_name = "";
     private String nominee_relation = "";
     private String paysrpint_onboard = "";
     /**
      * is_premium is a String flag; there is no boolean accessor, so callers compare its text.
      */
     private String is_premium = "";
     /**
      * icici_qr is plain text like the rest, and this class does not interpret it.
      */
     private String icici_qr = "";

    /**
     * Getters return the stored String directly, with no trimming or formatting.
     */
    public String getAc_status() {
        return ac_status;
    }

    public String getAddress() {
        return address;
    }

    public String getAdhar_file() {
        return adhar_file;
    }

    public String getAdhar_file_back() {
        return adhar_file_back;
    }

    public String getAdhar_no() {
        return adhar_no;
    }

    public String getBalance() {
        return balance;
    }

    public String getBank_document() {
        return bank_document;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public String getCallback_url() {
        return callback_url;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getDist() {
        return dist;
    }

    public String getDob() {
        return dob;
    }

    public String getDoj() {
        return doj;
    }

    public String getEkyc_status() {
        return ekyc_status;
    }

    public String getEmail() {
        return email;
    }

    public String getFname() {
        return fname;
    }

    public String getGender() {
        return gender;
    }

    public String getGst_number() {
        return gst_number;
    }

    public String getIcici_qr() {
        return icici_qr;
    }

    public String getId() {
        return id;
    }

    public String getIs_premium() {
        return is_premium;
    }

    public String getKyc_location() {
        return kyc_location;
    }

    public String getKyc_status() {
        return kyc_status;
    }

    public String getKyc_time() {
        return kyc_time;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getLname() {
        return lname;
    }

    public String getMarital_status() {
        return marital_status;
    }

    public String getMiddle_name() {
        return middle_name;
    }

    public String getMin_blns_f() {
        return min_blns_f;
    }

    public String getMin_blns_r() {
        return min_blns_r;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNominee_name() {
        return nominee_name;
    }

    public String getNominee_relation() {
        return nominee_relation;
    }

    public String getOccupation() {
        return occupation;
    }

    public String getPan_file() {
        return pan_file;
    }

    public String getPan_no() {
        return pan_no;
    }

    public String getParent() {
        return parent;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Accessor names follow the field names exactly, including paysrpint_onboard.
     */
    public String getPaysrpint_onboard() {
        return paysrpint_onboard;
    }

    public String getPhoto_file() {
        return photo_file;
    }

    public String getPin_code() {
        return pin_code;
    }

    public String getPincode() {
        return pincode;
    }

    public String getPlan() {
        return plan;
    }

    public String getState() {
        return state;
    }

    public String getTaluka() {
        return taluka;
    }

    public String getType() {
        return type;
    }

    /**
     * Setters accept null, which replaces the empty default, so after setX(null) the matching
     * getter returns null.
     */
    public void setAc_status(String ac_status) {
        this.ac_status = ac_status;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAdhar_file(String adhar_file) {
        this.adhar_file = adhar_file;
    }

    public void setAdhar_file_back(String adhar_file_back) {
        this.adhar_file_back = adhar_file_back;
    }

    public void setAdhar_no(String adhar_no) {
        this.adhar_no = adhar_no;
    }

    /**
     * setBalance stores the text as given and does not check that it is numeric.
     */
    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setBank_document(String bank_document) {
        this.bank_document = bank_document;
    }

    public void setBusiness_name(String business_name) {
        this.business_name = business_name;
    }

    public void setCallback_url(String callback_url) {
        this.callback_url = callback_url;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDist(String dist) {
        this.dist = dist;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setDoj(String doj) {
        this.doj = doj;
    }

    public void setEkyc_status(String ekyc_status) {
        this.ekyc_status = ekyc_status;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGst_number(String gst_number) {
        this.gst_number = gst_number;
    }

    public void setIcici_qr(String icici_qr) {
        this.icici_qr = icici_qr;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_premium(String is_premium) {
        this.is_premium = is_premium;
    }

    public void setKyc_location(String kyc_location) {
        this.kyc_location = kyc_location;
    }

    public void setKyc_status(String kyc_status) {
        this.kyc_status = kyc_status;
    }

    public void setKyc_time(String kyc_time) {
        this.kyc_time = kyc_time;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public void setMarital_status(String marital_status) {
        this.marital_status = marital_status;
    }

    public void setMiddle_name(String middle_name) {
        this.middle_name = middle_name;
    }

    public void setMin_blns_f(String min_blns_f) {
        this.min_blns_f = min_blns_f;
    }

    public void setMin_blns_r(String min_blns_r) {
        this.min_blns_r = min_blns_r;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNominee_name(String nominee_name) {
        this.nominee_name = nominee_name;
    }

    public void setNominee_relation(String nominee_relation) {
        this.nominee_relation = nominee_relation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public void setPan_file(String pan_file) {
        this.pan_file = pan_file;
    }

    public void setPan_no(String pan_no) {
        this.pan_no = pan_no;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPaysrpint_onboard(String paysrpint_onboard) {
        this.paysrpint_onboard = paysrpint_onboard;
    }

    public void setPhoto_file(String photo_file) {
        this.photo_file = photo_file;
    }

    /**
     * setPin_code writes pin_code, not pincode; setPincode below writes the other field.
     */
    public void setPin_code(String pin_code) {
        this.pin_code = pin_code;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTaluka(String taluka) {
        this.taluka = taluka;
    }

    /**
     * No setter validates input or updates a derived field, so each setter changes only its own
     * field.
     */
    public void setType(String type) {
        this.type = type;
    }
}
