/*
 * Shows a fixed privacy notice as plain text on its own screen and lets the user leave either
 * through a button or through the toolbar's up arrow. onCreate does all the setup in one pass. It
 * inflates the layout, loads two fonts from the app's assets, installs the layout's toolbar as the
 * action bar with an up arrow, puts the notice string into a text view and wires the button to
 * close the activity. onOptionsItemSelected then handles the up arrow by closing the activity too.
 * The view fields are filled only in onCreate, so no other code may use them before it has run.
 */
package com.prilerex.netmaster;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

/**
 * Both ways out call finish() and never set a result, so an activity that started this one for a
 * result gets the default cancelled code whichever way the user leaves.
 */
public class PrivacyPolicy extends AppCompatActivity {

    final String privacyPolicy = "ACMEWARE PRIVACY NOTICE\n" +
            "\u00a0\n" +
            "The privacy of all our users is very important to us. When you use our Service as an Application User, we process your Personal Data (as an Application Publisher). This Privacy Statement describes how we protect and process your Personal Data. We recommend that you read it carefully.\n" +
            "\n" +
            "1. What is specified in this Privacy Statement?\n" +
            "\u00a0\n" +
            "The sections in this Privacy Statement give you information about:\n" +
            "\n" +
            "Types of Personal Data Processed,\n" +
            "The purposes of processing personal data,\n" +
            "Where personal data is processed,\n" +
            "Security measures to protect Personal Data,\n" +
            "Liability limits for third parties,\n" +
            "View, change, and delete your Personal Data,\n" +
            "Changes to this Privacy Statement;\n" +
            "What will you do if you have any questions or comments?\n" +
            "\n" +
            "2. Types of Personal Data Processed\n" +
            "\n" +
            "A. Personal Data used by our Service\n" +
            "\n" +
            "We use Anonymous Data to improve our service. This information will not be disclosed to the public through the Service.\n" +
            "\u00a0\n" +
            "B. Automatically generated information\n" +
            "\n" +
            "Like most other websites and online services, we collect and process information that is automatically generated about how you use the App. The information collected includes your ip address and / or your unique device ID.\n" +
            "\u00a0\n" +
            "If you choose to participate, the App can collect your geolocation information. In any case, you can block the reception of your geolocation information from your mobile device's settings.\n" +
            "\u00a0\n" +
            "If you specifically prefer to access and collect information from your social network account, your basic personal information (such as your name and email address) in your social network account, as well as your social network user ID (not your password), and the parameters related to the posts you share through the App. For more information on how to set up your account's privacy preferences to check the information that is accessible and accessible, please refer to the privacy policy of the social network.\n" +
            "\n" +
            "This also happens with automatically generated information about how you use the App. This kind of information helps us better understand how the App is used and as a user helps us produce the service that suits your needs.\n" +
            "\n" +
            "If you enable user provisioning features within the application, the following additional information is stored:\n" +
            "\n" +
            "Name,\n" +
            "Email,\n" +
            "Phone number (optional);\n" +
            "Additional profile information sent by an external provider such as Facebook, Twitter, Google+ or LinkedIn.\n" +
            "\u00a0\n" +
            "We also collect the following information to inform the application owner about the use of the application:\n" +
            "\n" +
            "\u2022 The Android identification number that we use for firebase analytics and admob.\n" +
            "\u2022 When you open the application,\n" +
            "\u2022 The screens you open in the application and the time you spend on these screens,\n" +
            "\u2022 The moment you leave the application.\n" +
            "\n" +
            "\n" +
            "\u00a0\n" +
            "Note: If user provisioning features are enabled, we may associate anonymous information with your information when you log in.\n" +
            "\n" +
            "C. Specific Information\n" +
            "\n" +
            "You may be asked to apply with some activities such as loyalty card, newsletters, advertising; in this case, some personal information is required. This information will be stored in the database of our service (including third parties) and will be shared with us.\n" +
            "\u00a0\n" +
            "When you upload data, including photos in the app, it will be shared and visible to all other users of the application.\n" +
            "\n" +
            "3. Personal data processing purposes\n" +
            "\u00a0\n" +
            "A. Objectives\n" +
            "\n" +
            "The Parties process the Personal Data for the following purposes:\n" +
            "\n" +
            "To ensure that you can use the\n" +
            "To keep information about our service up to date,\n" +
            "To improve and / or customize the service,\n" +
            "To identify you and / or customize the Service,\n" +
            "To recognize you and prevent fraud,\n" +
            "To provide support,\n" +
            "Send your Personal Data to third parties if you request it or we are legally liable.\n" +
            "\u00a0\u00a0\u00a0\n" +
            "\n" +
            "B. Submission of Personal Data to third parties\n" +
            "\n" +
            "We do not sell, sell or rent your Personal Data to third parties without your prior permission. However, we may provide Your Personal Data to third parties where you are required to provide or provide for your Personal Data, such as making payments through pay providers for Paid Services.\n" +
            "\n" +
            "We may provide \"collective anonymous data\" about the use of the Service by third parties for such purposes as we consider appropriate. \"Total anonymous data\" is data that cannot be returned to you and therefore is not counted as Personal Data. For example, we may use aggregated anonymous data to better understand how Users use the Service.\n" +
            "\n" +
            "In case we connect to a third party or are merged with a third party or subject to a restructuring, your Personal Data may also be disclosed to third parties and / or transferred to that third party. This third party will have the right to continue using the Personal Data and any other information you provide to us.\n" +
            "\n" +
            "We may disclose your Personal Data in good faith to a court decision, in cases where we believe that you must comply with any other legal action or requests issued by a judicial proceeding, criminal or civilian subpoena or other law enforcement authorities, or to defend against legal rights or legal claims.\n" +
            "\n" +
            "4. Where personal data is processed\n" +
            "\n" +
            "data centers that store data processed within the service are located in different regions., Turkey, Ireland, the Netherlands, is provided by using hosting services located in the United States of America. However, the Personal Data processed may be transferred and stored to storage servers in a country other than those countries and regions. We will take all reasonable steps to ensure that your Personal Data is used securely and in accordance with this privacy policy.\n" +
            "\n" +
            "5. What security measures are applied to protect Personal Data?\n" +
            "\n" +
            "The security of your data and the safety of other Users is very important to us. We have taken technical and organizational measures to protect your Personal Data against loss or any illegal processing. We have implemented the following measures: protection of our servers through firewalls, SSL connections and encryption of sensitive data. This list is not exhaustive.\n" +
            "\n" +
            "6. Liability limits for third parties\n" +
            "\n" +
            "Our service may contain hyperlinks to the services and products offered by third parties and / or to the websites or services of partners, advertisers, and other third parties.\n" +
            "\n" +
            "The parties do not have any control or influence on the content, websites or services of these third parties. Different privacy policies may apply for the use of third party websites and services. This Privacy Statement only relates to the Personal Data obtained by the parties for your own use of the Service. The parties do not assume any responsibility for the content, practices or operation of third-party websites and services.\n" +
            "\n" +
            "7. Viewing and Deleting Personal Data\n" +
            "\n" +
            "You can send a request to contact us via email or delete the personal information collected using the application. You may be asked to provide additional information to verify your identity.\n" +
            "\n" +
            "8. Children's privacy\n" +
            "\n" +
            "Personal information about children is not intentional or deliberate.\n" +
            "\n" +
            "9. Security\n" +
            "\n" +
            "Measures are taken to ensure the security of your personal information, to minimize the risk of damage, loss of information and unauthorized access or use of information. However, these measures do not provide absolute information security. There is therefore an effort to ensure the security of your personal information, but this is not guaranteed and you cannot reasonably expect that the Application and its associated databases will be free of any unfair behavior, malfunction, unauthorized obstacles or access or other misuse and abuse.\n" +
            "\n" +
            "10. Changes to this Privacy Statement\n" +
            "\n" +
            "This Statement can be updated at any time. The Parties shall publish an updated version of the Privacy Statement through the Service. The parties recommend that you check this page from time to time to be aware of any changes to this Privacy Statement and to be informed about how the parties will protect your Personal Data. It is your responsibility to periodically review this Privacy Statement and to be informed about the updates.\n" +
            "\u00a0\n" +
            "You agree to be bound by any of the changes to this Statement. Your continued use of the Application after the change comes into force will indicate that you accept the amended Notice. If you do not agree to the Modified Notice, you must remove the Application and avoid using it further.\n" +
            "\n" +
            "11. What will you do if you have any questions or comments?\n" +
            "If you have any questions or comments regarding this Privacy Statement, please contact us by sending an e-mail. You can find our e-mail address from the play store.";

    /**
     * These three view references are looked up once in onCreate and stay null until that lookup
     * has run.
     */
    Toolbar tb;
    TextView tvContent;
    Button btnOk;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass call comes first, as the activity lifecycle requires; AppCompat also
        // prepares its window handling here, which setContentView and setSupportActionBar below
        // depend on.
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call; otherwise every lookup below
        // would return null, and the setTypeface and setText calls would throw.
        setContentView(R.layout.activity_privacy_policy);
        // Fonts are read from files under the assets folder each time this screen is created. The
        // paths must match the asset names exactly, because createFromAsset fails at runtime for a
        // missing file. This medium weight is for the notice body, and the regular weight loaded
        // next is for the button label.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/avenir_next_medium.ttf");
        Typeface typefaceRegular = Typeface.createFromAsset(getAssets(), "fonts/avenir_next_regular.ttf");
        // The toolbar from the layout becomes the action bar. This works only when the activity's
        // theme does not already supply an action bar; otherwise setSupportActionBar throws.
        tb = findViewById(R.id.toolbarPrivacy);
        setSupportActionBar(tb);
        // Shows the up arrow in the toolbar; a tap on it arrives in onOptionsItemSelected with the
        // item id android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        tvContent = findViewById(R.id.tvPrivacy);
        // Each widget gets its typeface right after its lookup. The order relative to setText does
        // not matter, because a typeface change lays out the existing text again.
        tvContent.setTypeface(typeface);
        btnOk = findViewById(R.id.btnPrivacyPolicyOk);
        btnOk.setTypeface(typefaceRegular);
        // The whole notice is set once here and nothing later replaces it, so the text view always
        // shows the constant above.
        tvContent.setText(privacyPolicy);

        // The button is the plain way out: finish() closes this screen and returns to whatever was
        // below it on the back stack, without setting a result.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled here, by closing the screen the same way the
        // button does. Every item, including the home item after finish(), is still passed to the
        // superclass, and its return value is returned unchanged, so this method never reports an
        // item as consumed on its own.
        if(item.getItemId()==android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
