/*
 * Shows support contact details fetched through ApiRequestTask and turns them into actions:
 * dialing, opening a chat link, opening a map search and opening social links. onCreate wires the
 * views and sends one request to ApiUrls.GET_SUPPORT_DETAILS with this activity as the listener.
 * onResult parses the JSON reply into the text views and link fields. Dialing needs CALL_PHONE:
 * callWithPermission either dials at once or requests the permission with a per-view request code.
 * onRequestPermissionsResult then uses that same code to pick which view's number to dial.
 */
package com.fennotro.settings;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Implements ResponseListener so that ApiRequestTask can deliver its reply to onResult.
 */
public class Support extends AppCompatActivity implements ResponseListener {

    /**
     * Filled from the reply in onResult; the four phone views also serve as the source of the
     * number that gets dialed.
     */
    public TextView customerSupport1, customerSupport2, salesSupport1, salesSupport2, whatsAppSupport, supportEmail, salesEmail, address;
    public LinearLayout contactLayout, detailsLayout;
    /**
     * Start empty and are set only from the reply; each social click handler does nothing while
     * its link is still empty.
     */
    public String youtubeLink = "", facebookLink = "", telegramLink = "", instagramLink = "", twitterLink = "";

    /**
     * Selects which parser onResult applies; onCreate sets it to typeBasic just before the request
     * is sent.
     */
    public Integer supportType = 0;
    public final Integer typeBasic = 1, typeExtended = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        getSupportActionBar().setTitle(R.string.support);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        customerSupport1 = findViewById(R.id.tvCustomerSupport1);
        customerSupport2 = findViewById(R.id.tvCustomerSupport2);
        salesSupport1 = findViewById(R.id.tvSalesSupport1);
        salesSupport2 = findViewById(R.id.tvSalesSupport2);
        whatsAppSupport = findViewById(R.id.tvWhatsAppSupport);
        supportEmail = findViewById(R.id.tvSupportEmail);
        salesEmail = findViewById(R.id.tvSalesEmail);
        address = findViewById(R.id.tvAddress);

        contactLayout = findViewById(R.id.linear1);
        detailsLayout = findViewById(R.id.linear2);

        // Only the presence of the email extra is checked and its value is never read; when
        // present, both the contact and details sections are hidden.
        if (getIntent().hasExtra("email")) {
            contactLayout.setVisibility(View.GONE);
            detailsLayout.setVisibility(View.GONE);
        }

        // Underline is added to the existing flag set, keeping flags such as anti-aliasing.
        customerSupport1.setPaintFlags(customerSupport1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        customerSupport2.setPaintFlags(customerSupport2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        salesSupport1.setPaintFlags(salesSupport1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        salesSupport2.setPaintFlags(salesSupport2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        whatsAppSupport.setPaintFlags(whatsAppSupport.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Empty text means no number was filled in, so the tap is ignored; otherwise 6479 is the
        // request code that ties this view to its number in callWithPermission and
        // onRequestPermissionsResult.
        customerSupport1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!customerSupport1.getText().toString().trim().equals("")) {
                    callWithPermission(Support.this, 6479);
                }
            }
        });
        customerSupport2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!customerSupport2.getText().toString().trim().equals("")) {
                    callWithPermission(Support.this, 6578);
                }
            }
        });
        salesSupport1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!salesSupport1.getText().toString().trim().equals("")) {
                    callWithPermission(Support.this, 3678);
                }
            }
        });
        salesSupport2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!salesSupport2.getText().toString().trim().equals("")) {
                    callWithPermission(Support.this, 3154);
                }
            }
        });
        whatsAppSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is appended after a fixed "91" in the link, so 9876543210 gives
                // phone=919876543210; the chooser has an empty title.
                String whatsAppNumber = whatsAppSupport.getText().toString().trim();
                String url;
                if (!whatsAppSupport.getText().toString().trim().equals("")) {
                    url = "https://api.whatsapp.com/send?phone=" + "91" + whatsAppNumber;
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(Intent.createChooser(i, ""));
                }
            }
        });
        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!address.getText().toString().trim().equals("")) {
                    String link = address.getText().toString().trim();
                    // geo:0,0?q= asks for a search on the text rather than a fixed position, and
                    // Uri.encode escapes spaces and commas in the address. setPackage limits the
                    // intent to that single maps package.
                    Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(link));
                    Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    intent.setPackage("com.google.android.apps.maps");
                    startActivity(Intent.createChooser(intent, ""));
                }
            }
        });

        // Set before the request goes out so that the reply is parsed by the first branch in
        // onResult.
        supportType = typeBasic;

        // The request carries no parameters.
        HashMap<String, String> data = new HashMap<>();

        // Passes this activity as the ResponseListener, so the reply arrives through onResult.
        ApiRequestTask task = new ApiRequestTask(Support.this, this, ApiUrls.GET_SUPPORT_DETAILS, data, this, true);
        task.send();

        ViewUtils.setupClickableViews(customerSupport1, customerSupport2, salesSupport1, salesSupport2, whatsAppSupport, address);
    }

    /**
     * Static, but it acts entirely on the activity passed in. Without CALL_PHONE it only requests
     * the permission and returns, and the call happens later in onRequestPermissionsResult, which
     * receives permissoinCode back. When the permission is already granted it dials straight away.
     */
    public static void callWithPermission(Support support, int permissoinCode) {
        if (ContextCompat.checkSelfPermission(support, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // The rationale result is not used; the permission is requested either way
            support.shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE);
            ActivityCompat.requestPermissions(support, new String[]{Manifest.permission.CALL_PHONE}, permissoinCode);
        } else {
            // Maps each request code to the view whose number is dialed; any other code does
            // nothing.
            switch (permissoinCode) {
                case 6479:
                    support.dialNumber(support.customerSupport1.getText().toString().trim());
                    break;
                case 6578:
                    support.dialNumber(support.customerSupport2.getText().toString().trim());
                    break;
                case 3678:
                    support.dialNumber(support.salesSupport1.getText().toString().trim());
                    break;
                case 3154:
                    support.dialNumber(support.salesSupport2.getText().toString().trim());
                    break;
            }
        }
    }

    /**
     * grantResults can be empty when the request is interrupted, so its length is checked before
     * indexing. A denial or an empty result shows the permission_denied toast instead of dialing,
     * and an unlisted code does nothing.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 6479:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    dialNumber(customerSupport1.getText().toString().trim());
                } else {
                    AppUtils.showToast(Support.this, getResources().getString(R.string.permission_denied));
                }
                break;
            case 6578:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    dialNumber(customerSupport2.getText().toString().trim());
                } else {
                    AppUtils.showToast(Support.this, getResources().getString(R.string.permission_denied));
                }
                break;
            case 3678:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    dialNumber(salesSupport1.getText().toString().trim());
                } else {
                    AppUtils.showToast(Support.this, getResources().getString(R.string.permission_denied));
                }
                break;
            case 3154:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    dialNumber(salesSupport2.getText().toString().trim());
                } else {
                    AppUtils.showToast(Support.this, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    /**
     * ACTION_CALL places the call without a dialer confirmation step and needs CALL_PHONE; both
     * callers above reach this only once that permission is granted. The number gets a fixed +91
     * prefix, so "12345" becomes tel:+9112345.
     */
    public final void dialNumber(String number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:+91" + number));
        startActivity(intent);
    }

    /**
     * A reply flagged as an error is ignored, which leaves every view and link as it was.
     */
    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            if (supportType.compareTo(typeBasic) == 0) {
                try {
                    JSONObject object = new JSONObject(result);
                    // getString throws JSONException when a key is missing, which jumps to the
                    // catch and skips every later assignment; values already set stay in place.
                    String customerSupport = "" + object.getString("customer_support");
                    String salesSupport = "" + object.getString("sales_support");
                    String whatsApp_no = object.getString("whatsapp_support");
                    String SupportEmail = object.getString("support_email");
                    String SalesEmail = object.getString("sales_email");
                    String Address = object.getString("address");

                    // Only the first two comma-separated numbers are shown. For "111, 222" split
                    // gives "111" and " 222", which are trimmed to 111 and 222, while
                    // "111,222,333" drops the third. The -1 limit keeps a trailing empty part, so
                    // "111," still yields two entries and the second view gets empty text.
                    if (customerSupport.contains(",")) {
                        String[] numbers = customerSupport.split(",", -1);
                        customerSupport1.setText(numbers[0].trim());
                        customerSupport2.setText(numbers[1].trim());
                    } else {
                        // Without a comma the whole value goes to the first view untrimmed, and
                        // the second view keeps its current text.
                        customerSupport1.setText(customerSupport);
                    }

                    if (salesSupport.contains(",")) {
                        String[] numbers = salesSupport.split(",", -1);
                        salesSupport1.setText(numbers[0].trim());
                        salesSupport2.setText(numbers[1].trim());
                    } else {
                        salesSupport1.setText(salesSupport);
                    }

                    whatsAppSupport.setText(whatsApp_no);
                    supportEmail.setText(SupportEmail);
                    salesEmail.setText(SalesEmail);
                    address.setText(Address);
                    // The social links are optional: each is read only when its key is present, so
                    // a missing key leaves that field at its current value.
                    if (object.has("youtube_link")) {
                        youtubeLink = object.getString("youtube_link");
                    }
                    if (object.has("instagram_link")) {
                        instagramLink = object.getString("instagram_link");
                    }
                    if (object.has("telegram_link")) {
                        telegramLink = object.getString("telegram_link");
                    }
                    if (object.has("facebook_link")) {
                        facebookLink = object.getString("facebook_link");
                    }
                    if (object.has("twitter_link")) {
                        twitterLink = object.getString("twitter_link");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (supportType.compareTo(typeExtended) == 0) {
                try {
                    JSONObject object = new JSONObject(result);
                    youtubeLink = object.getString("youtube_link");
                    facebookLink = object.getString("facebook_link");
                    telegramLink = object.getString("telegram_link");
                    instagramLink = object.getString("insta_link");
                    twitterLink = object.getString("twitter_link");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing until onResult has stored a non-empty link; the catch absorbs the exception
     * startActivity throws when no installed app can open the link.
     */
    public void onFacebookClick(View view) {
        if (!facebookLink.equals("")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookLink)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern as onFacebookClick, using instagramLink.
     */
    public void onInstagramClick(View view) {
        if (!instagramLink.equals("")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(instagramLink)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern, using twitterLink.
     */
    public void onTwitterClick(View view) {
        if (!twitterLink.equals("")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(twitterLink)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern, using telegramLink.
     */
    public void onTelegramClick(View view) {
        if (!telegramLink.equals("")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(telegramLink)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern, using youtubeLink.
     */
    public void onYoutubeChannelClick(View view) {
        if (!youtubeLink.equals("")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(youtubeLink)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * onBackPressed finishes this screen; the return value comes from the superclass.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
