/*
 * Carries one operator's service settings and its parameter list from the screen that launches
 * `ServiceConfirm` into that activity. It implements Serializable so that `onCreate` can read it
 * with `getSerializableExtra`, which also requires each `ServiceParametersDetails` in the list to
 * be serializable. All flags are strings; `ServiceConfirm` compares has_promo and amount_editable
 * with "1", and takes the parameters to render and send from `getParamsList`.
 */
package com.fennotro.services;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceParameters implements Serializable {
    /**
     * Every field is a String, including flags such as has_promo and amount_editable, so code that
     * tests them compares text, for example equals("1"), not booleans.
     */
    private String operator_id, operator_name, operator_code, service_id, icon, has_plan, has_roffer, has_promo, has_bill, status, services, amount_editable, plan_sheet, operator_remark, amount_remark, customer_care, number_remark, order_amount;
    private ArrayList<ServiceParametersDetails> paramsList;

    /**
     * The argument order differs from the field order: paramsList comes eleventh, after status,
     * and order_amount comes last. Callers must match this order because every neighbour is a
     * String, so the compiler catches no swap.
     */
    public ServiceParameters(String operator_id, String operator_name, String operator_code, String service_id, String icon, String has_plan, String has_roffer, String has_promo, String has_bill, String status, ArrayList<ServiceParametersDetails> paramsList, String services, String amount_editable, String plan_sheet, String operator_remark, String amount_remark, String customer_care, String number_remark, String order_amount) {
        this.operator_id = operator_id;
        this.operator_name = operator_name;
        this.operator_code = operator_code;
        this.service_id = service_id;
        this.icon = icon;
        this.has_plan = has_plan;
        this.has_roffer = has_roffer;
        this.has_promo = has_promo;
        this.has_bill = has_bill;
        this.status = status;
        this.paramsList = paramsList;
        this.services = services;
        this.amount_editable = amount_editable;
        this.plan_sheet = plan_sheet;
        this.operator_remark = operator_remark;
        this.amount_remark = amount_remark;
        this.customer_care = customer_care;
        this.number_remark = number_remark;
        this.order_amount=order_amount;
    }

    /**
     * `ServiceConfirm` enables the amount field only when this is "1".
     */
    public String getAmount_editable() {
        return amount_editable;
    }

    public String getAmount_remark() {
        return amount_remark;
    }

    public String getCustomer_care() {
        return customer_care;
    }

    public String getHas_bill() {
        return has_bill;
    }

    public String getHas_plan() {
        return has_plan;
    }

    /**
     * `ServiceConfirm` shows the "apply promocode" link only when this is "1".
     */
    public String getHas_promo() {
        return has_promo;
    }

    public String getHas_roffer() {
        return has_roffer;
    }

    public String getIcon() {
        return icon;
    }

    public String getNumber_remark() {
        return number_remark;
    }

    public String getOperator_code() {
        return operator_code;
    }

    public String getOperator_id() {
        return operator_id;
    }

    public String getOperator_name() {
        return operator_name;
    }

    public String getOperator_remark() {
        return operator_remark;
    }

    public String getOrder_amount() {
        return order_amount;
    }

    /**
     * Returns the stored list itself, so changes made by a caller appear in this object too;
     * `ServiceConfirm` iterates it when drawing rows and when building request parameters.
     */
    public ArrayList<ServiceParametersDetails> getParamsList() {
        return paramsList;
    }

    public String getPlan_sheet() {
        return plan_sheet;
    }

    public String getService_id() {
        return service_id;
    }

    public String getServices() {
        return services;
    }

    public String getStatus() {
        return status;
    }

    public void setAmount_editable(String amount_editable) {
        this.amount_editable = amount_editable;
    }

    public void setAmount_remark(String amount_remark) {
        this.amount_remark = amount_remark;
    }

    public void setCustomer_care(String customer_care) {
        this.customer_care = customer_care;
    }

    public void setHas_bill(String has_bill) {
        this.has_bill = has_bill;
    }

    public void setHas_plan(String has_plan) {
        this.has_plan = has_plan;
    }

    public void setHas_promo(String has_promo) {
        this.has_promo = has_promo;
    }

    public void setHas_roffer(String has_roffer) {
        this.has_roffer = has_roffer;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setNumber_remark(String number_remark) {
        this.number_remark = number_remark;
    }

    public void setOperator_code(String operator_code) {
        this.operator_code = operator_code;
    }

    public void setOperator_id(String operator_id) {
        this.operator_id = operator_id;
    }

    public void setOperator_name(String operator_name) {
        this.operator_name = operator_name;
    }

    public void setOperator_remark(String operator_remark) {
        this.operator_remark = operator_remark;
    }

    public void setOrder_amount(String order_amount) {
        this.order_amount = order_amount;
    }

    /**
     * Replaces the list reference; later `getParamsList` calls return the new list.
     */
    public void setParamsList(ArrayList<ServiceParametersDetails> paramsList) {
        this.paramsList = paramsList;
    }

    public void setPlan_sheet(String plan_sheet) {
        this.plan_sheet = plan_sheet;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public void setServices(String services) {
        this.services = services;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
