/*
 * Describes one input parameter of a service: its display name, its request key, its field kind,
 * and the value entered for it. `ServiceConfirm` uses backendName "amount" as a special case and
 * branches on field values "select", "hidden" and "date". It reads the value as plain text, or as
 * JSON with "key" and "value" for select fields. Instances are Serializable so they can travel
 * inside `ServiceParameters` through an intent.
 */
package com.fennotro.services;

import java.io.Serializable;

public class ServiceParametersDetails implements Serializable {
    private String paramName;
    private String backendName;
    /**
     * Field kind; "select" means `value` holds JSON, "hidden" rows are not shown, and "date"
     * values are converted before sending.
     */
    private String field;
    private String required;
    private String maxlength;
    private String is_number;
    private String extra_parameter;
    /**
     * Always null after construction; it only gets a value through `setValue`.
     */
    private String value;
    private String operator_check;
    private String bill_fetch;
    /**
     * For date fields this is the string passed to `DateConverter.convert` along with the value.
     */
    private String bill_pay;
    private String capital, data;

    /**
     * Takes no value argument, so a new instance starts with a null value until `setValue` is
     * called.
     */
    public ServiceParametersDetails(String paramName, String backendName, String field, String required, String maxlength, String is_number, String extra_parameter, String operator_check, String bill_fetch, String bill_pay, String capital, String data) {
        this.paramName = paramName;
        this.backendName = backendName;
        this.field = field;
        this.required = required;
        this.maxlength = maxlength;
        this.is_number = is_number;
        this.extra_parameter = extra_parameter;
        this.value = null;
        this.operator_check = operator_check;
        this.bill_fetch = bill_fetch;
        this.bill_pay = bill_pay;
        this.capital = capital;
        this.data = data;
    }

    public String getBackendName() {
        return backendName;
    }

    public String getBill_fetch() {
        return bill_fetch;
    }

    public String getBill_pay() {
        return bill_pay;
    }

    public String getCapital() {
        return capital;
    }

    public String getData() {
        return data;
    }

    public String getExtra_parameter() {
        return extra_parameter;
    }

    public String getField() {
        return field;
    }

    public String getIs_number() {
        return is_number;
    }

    public String getMaxlength() {
        return maxlength;
    }

    public String getOperator_check() {
        return operator_check;
    }

    public String getParamName() {
        return paramName;
    }

    public String getRequired() {
        return required;
    }

    /**
     * Returns null unless `setValue` was called; `ServiceConfirm` parses it as JSON for select
     * fields, so it must hold a valid object there.
     */
    public String getValue() {
        return value;
    }

    public void setBackendName(String backendName) {
        this.backendName = backendName;
    }

    public void setBill_fetch(String bill_fetch) {
        this.bill_fetch = bill_fetch;
    }

    public void setBill_pay(String bill_pay) {
        this.bill_pay = bill_pay;
    }

    public void setCapital(String capital) {
        this.capital = capital;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setExtra_parameter(String extra_parameter) {
        this.extra_parameter = extra_parameter;
    }

    public void setField(String field) {
        this.field = field;
    }

    public void setIs_number(String is_number) {
        this.is_number = is_number;
    }

    public void setMaxlength(String maxlength) {
        this.maxlength = maxlength;
    }

    public void setOperator_check(String operator_check) {
        this.operator_check = operator_check;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
