/*
 * Holds one electricity bill provider: an id, a display name, an image name, an in-memory bitmap,
 * a parameter string and a list of strings. The constructor sets all of these, and plain getters
 * and setters read and write them. The static strings are provider ids kept as decimal text.
 * Instances can be serialized whole except the bitmap, which is transient. A deserialized copy
 * therefore has a null operator_image, while image_name and the other fields survive.
 */
package com.fennotro.data;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

public class ElectricityProvider implements Serializable {

    /**
     * Provider ids as strings; the values are not in order of declaration. They are not final, so
     * an assignment anywhere changes the id that all other code sees.
     */
    public static String MSEDCL = "45";
    public static String NORTH_BIHAR = "42";
    public static String SOUTH_BIHAR = "43";
    public static String UTTAR_HARYANA = "49";
    public static String WB_ELECTRICITY = "50";
    public static String BANGALORE_ELECTRICITY = "51";
    public static String CHHATTISGRAH_ELECTRICITY = "53";
    public static String DAKSHIN_GUJARAT = "54";
    public static String MADHYA_GUJARAT_VIJ = "55";
    public static String PASCHIM_GUJARAT = "56";
    public static String TN_ELECTRICITY = "57";
    public static String UTTAR_GUJARAT = "58";
    public static String AJMER_VIDYUT = "59";
    public static String JAIPUR_VIDYUT = "60";
    public static String JODHPUR_VIDYUT = "62";
    public static String SOUTHERN_POWER_AP = "63";
    public static String BSES_RAJDHANI = "65";
    public static String BSES_YAMUNA = "66";
    public static String TATA_POWER_DDL = "67";
    public static String RELIANCE_ENERGY = "68";
    public static String ASSAM_POWER_NON = "69";
    public static String EASTERN_POWER_AP = "70";
    public static String BHARATPUR_ELECTRICITY = "71";
    public static String BIKANER_ELECTRICITY = "72";
    public static String CESC = "73";
    public static String DAMAN_DIU = "74";
    public static String DAKSHIN_HARYANA = "75";
    public static String DNH_POWER = "76";
    public static String INDIA_POWER_ASANSOL = "78";
    public static String JAMSHEDPUR_UTILITIES = "80";
    public static String KOTA_ELECTRICITY = "81";
    public static String MEGHALAYA_POWER = "83";
    public static String ODISHA_DISCOMS = "84";
    public static String NOIDA_POWER = "85";
    public static String UTTARAKHAND_POWER = "86";
    public static String SNDL_NAGPUR = "87";
    public static String TORRENT_POWER = "48";
    public static String PUNJAB_STATE_POWER = "47";
    public static String ASSAM_POWER = "135";
    public static String BRIHAN_MUMBAI = "136";
    public static String CHAMUNDESHWARI_ELECTRICITY = "137";
    public static String GULBARGA_ELECTRICITY = "138";
    public static String HUBLI_ELECTRICITY = "139";
    public static String JHARKHAND_BIJLI = "140";
    public static String KANPUR_ELECTRICITY = "141";
    public static String MUZAFFARPUR_VIDYUT = "144";
    public static String TATA_POWER_MUMBAI = "145";
    public static String TP_AJMER = "146";
    public static String TRIPURA_ELECTRICITY = "147";
    public static String UP_POWER_RURAL = "148";
    public static String UP_POWER_URBAN = "149";

    String operator_id, operator_name, image_name, electricity_parameter;
    /**
     * Bitmap is not Serializable, so without transient, serializing an instance with a non-null
     * image would throw NotSerializableException; with it, a deserialized copy always holds null
     * here.
     */
    transient Bitmap operator_image;
    /**
     * Stored by reference, so changes the caller makes to the list later show through this object.
     */
    ArrayList<String> data_list;

    /**
     * Stores every argument as given with no checks, so null values are kept as null.
     */
    public ElectricityProvider(String operator_id, String operator_name, String image_name, Bitmap operator_image, String electricity_parameter, ArrayList<String> data_list) {
        this.operator_id = operator_id;
        this.operator_name = operator_name;
        this.image_name = image_name;
        this.operator_image = operator_image;
        this.electricity_parameter = electricity_parameter;
        this.data_list = data_list;
    }

    public ArrayList<String> getData_list() {
        return data_list;
    }

    public String getElectricity_parameter() {
        return electricity_parameter;
    }

    public String getImage_name() {
        return image_name;
    }

    public String getOperator_id() {
        return operator_id;
    }

    public Bitmap getOperator_image() {
        return operator_image;
    }

    public String getOperator_name() {
        return operator_name;
    }

    public void setData_list(ArrayList<String> data_list) {
        this.data_list = data_list;
    }

    public void setElectricity_parameter(String electricity_parameter) {
        this.electricity_parameter = electricity_parameter;
    }

    public void setImage_name(String image_name) {
        this.image_name = image_name;
    }

    public void setOperator_id(String operator_id) {
        this.operator_id = operator_id;
    }

    public void setOperator_image(Bitmap operator_image) {
        this.operator_image = operator_image;
    }

    public void setOperator_name(String operator_name) {
        this.operator_name = operator_name;
    }
}
