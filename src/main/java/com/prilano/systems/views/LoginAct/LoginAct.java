/*
 * Runs the login screen, which gathers an identity from Facebook, from Google through Firebase, or
 * from a typed email address, and sends it to the login server. Each of the three paths stores its
 * result in the shared fields loginJsonObject, loginEmail and loginFullName, then calls
 * loadOkDealsLayout to show the newsletter choice. The OK and "no thanks" buttons set
 * isSpecialDeals and call doLogin, which adds the newsletter flag, Base64-encodes the payload,
 * signs it with a SHA-1 hash and posts it through login. A ViewPager slider with page dots and a
 * Handler-driven three-second auto-advance runs while the screen is open. After a successful login
 * the screen either opens NodoAct as a new task or, when opened from a web view, returns a hotels
 * link to its caller.
 */
package com.prilano.systems.views.LoginAct;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.prilano.systems.R;
import com.prilano.systems.app.App;
import com.prilano.systems.model.UserFacebookResponse;
import com.prilano.systems.model.loginScreenStaticModel;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.Home.ParentActivity;
import com.prilano.systems.views.NodoAct.NodoAct;
import com.prilano.systems.views.SliderViewPager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

//Main user login functionality
public class LoginAct extends ParentActivity implements View.OnClickListener , GoogleApiClient.OnConnectionFailedListener {

    Button btn_login_email_countinue;
    LoginButton fbSignIn;
    SignInButton googleSignIn;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code that lets onActivityResult tell the Google sign-in result apart from the
     * Facebook results passed on to callbackManager.
     */
    private static final int RC_SIGN_IN = 9001;
    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    private static final String TAG = "LoginAct";
    private FirebaseAuth auth;
    TextView tvSingInLater;
    /**
     * Set to "Google" when a Google sign-in starts; nothing else in this class reads it.
     */
    private String type = "";
    /**
     * Index of the slider page now shown; UpdateSlider advances it and onPageSelected overwrites
     * it, so it always follows the pager.
     */
    private int currentPage = 0;
    /**
     * Slide drawables; its size sets the page count, the dot count and the wrap point of the
     * auto-advance, and must match arrData, which is indexed by the same position.
     */
    ArrayList<Integer> slideImages = new ArrayList<Integer>();
    LinearLayout bg;

    /**
     * Payload of the identity chosen by the latest sign-in path; it stays null until one finishes,
     * and onKeyDown uses that null to decide whether back still works.
     */
    JSONObject loginJsonObject = null;
    String loginEmail, loginFullName;

    private TextView[] dots;
    private LinearLayout mLlDots;
    SliderViewPager sliderViewPager;
    MyViewPagerAdapter myViewPagerAdapter;
    TextView mTvTitle, mTvDescription, mTvSpecialDeals, mTvNoThanksDiscountEmail;
    ImageView mIvDescription, mIvClose;
    LinearLayout mLlFb, mLlGoogle, mLlEmail, mLlDetails, mLvSiginButton, mLvEmail;
    EditText edtEmail;
    TextView tvTitleEmailLayout;
    ArrayList<loginScreenStaticModel> arrData = new ArrayList<>();
    private FirebaseAuth.AuthStateListener mAuthListener;
    private String email = "", password = "";
    Handler slideImageHandler = new Handler();
    CheckBox mCbSpecialDeals;
    Button mBtnOk;
    /**
     * Newsletter flag sent as "YES" or "NO" under the "newsletter" key; the OK and "no thanks"
     * buttons set it right before doLogin, so their choice is the value sent.
     */
    String isSpecialDeals = "NO";
    private FirebaseAnalytics mFirebaseAnalytics;

    //some important views
    ScrollView mLoginScrollView, mScrollViewDiscountLayout;
    /**
     * True only when the launching intent carries isFromWebView; it makes close, back and a
     * successful login return to the caller instead of opening NodoAct.
     */
    boolean isFromWebview = false;

    /**
     * Auto-advance tick: with three slides the pages go 0, 1, 2, then jump back to 0 without
     * animation, so the wrap does not scroll backward across every page.
     */
    final Runnable UpdateSlider = new Runnable() {
        @Override
        public void run() {
            if (currentPage == slideImages.size() - 1) {
                currentPage = 0;
                sliderViewPager.setCurrentItem(currentPage, false);
            } else {
                sliderViewPager.setCurrentItem(++currentPage, true);
            }
            // The page change has already restarted the handler; one pending tick is kept.
            slideImageHandler.removeCallbacks(UpdateSlider);
            slideImageHandler.postDelayed(UpdateSlider, 3000);
        }
    };

    /**
     * Keeps the dots, the title, the description and the timer in step with the page the user or
     * the timer lands on.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            addBottomDots(position);
            if (slideImageHandler != null) {
                // Drops every pending tick on the old handler and replaces it, so a manual swipe
                // restarts the full three-second wait instead of advancing early.
                slideImageHandler.removeCallbacksAndMessages(null);
                slideImageHandler = null;
            }
            startHandler();
            if (position == slideImages.size() - 1) {
            } else {
            }
            // Position indexes arrData as well as slideImages, so both lists need an entry for
            // every page.
            mTvTitle.setText(arrData.get(position).getTitle());
            mTvDescription.setText(arrData.get(position).getDes());
            mIvDescription.setImageResource(arrData.get(position).getImage());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(LoginAct.this);
        // Cleared before refilling so arrData holds exactly the three slides added below.
        arrData.clear();
        bg = findViewById(R.id.bg);
        mLlFb = findViewById(R.id.llFb);
        mLlGoogle = findViewById(R.id.llGoogle);
        mLlEmail = findViewById(R.id.llEmail);
        mLlDetails = findViewById(R.id.llDetails);

        //Facebook and google  button views
        googleSignIn = findViewById(R.id.google_button);
        fbSignIn = findViewById(R.id.fb_button);
        mLvSiginButton = findViewById(R.id.lvSiginButton);

        //email login views
        btn_login_email_countinue = findViewById(R.id.btn_login_email_countinue);
        edtEmail = findViewById(R.id.edtEmail);
        tvTitleEmailLayout = findViewById(R.id.tvTitleEmailLayout);
        mIvClose = findViewById(R.id.ivClose);
        mTvSpecialDeals = findViewById(R.id.tvSpecialDeals);
        mTvNoThanksDiscountEmail = findViewById(R.id.tvNoThanksDiscountEmail);
        mLvEmail = findViewById(R.id.lvEmail);


        //viewpager and its info
        mLlDots = (LinearLayout) findViewById(R.id.llDots);
        sliderViewPager = findViewById(R.id.slideViewPager);
        mTvTitle = findViewById(R.id.guide_item_row_title);
        mTvDescription = findViewById(R.id.guide_item_row_description);
        mIvDescription = findViewById(R.id.ivImage);
        mCbSpecialDeals = findViewById(R.id.cbSpecialDeals);
        mScrollViewDiscountLayout = findViewById(R.id.scrollViewDiscountLayout);
        mLoginScrollView = findViewById(R.id.loginScrollView);


        mBtnOk = findViewById(R.id.btnOk);
        // Both newsletter buttons end in doLogin, which needs loginJsonObject to have been set by
        // one of the sign-in paths.
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSpecialDeals = "YES";
                doLogin();
            }
        });
        mTvNoThanksDiscountEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSpecialDeals = "NO";
                doLogin();
            }
        });


        slideImages.add(R.drawable.loginslide_img1);
        slideImages.add(R.drawable.loginslide_img2);
        slideImages.add(R.drawable.loginslide_img3);


        arrData.add(new loginScreenStaticModel(
                getString(R.string.title_1),
                getString(R.string.desc_1),
                R.drawable.ic_offer
        ));
        arrData.add(new loginScreenStaticModel(
                getString(R.string.title_2),
                getString(R.string.desc_2),
                R.drawable.ic_trust
        ));
        arrData.add(new loginScreenStaticModel(
                getString(R.string.title_3),
                getString(R.string.desc_3),
                R.drawable.ic_security
        ));



        tvTitleEmailLayout.setText(getString(R.string.enjoy_all_app_features));


        //Show love popup
        if (getIntent().getExtras() != null) {
            // The rating popup only opens when the extra is present and true.
            if (getIntent().hasExtra("isShowRatingPopup") && getIntent().getBooleanExtra("isShowRatingPopup", false)) {
                //show rating dialog
                showLovePopupDialog();
            }
        }

        if (getIntent().hasExtra("isFromWebView")){
            isFromWebview = getIntent().getBooleanExtra("isFromWebView", false);
        }

        // The custom Facebook row forwards to the SDK LoginButton, so the callback registered in
        // viewInitialize handles the result.
        mLlFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performFbLogin();
            }
        });
        mLlGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performGoogleLogin();
            }
        });

        auth = FirebaseAuth.getInstance();
        // Must run after fbSignIn is found, because it registers the Facebook callback on that
        // button.
        viewInitialize();

        tvSingInLater = findViewById(R.id.tv_sign_in_later);
        // Skipping login stops the slider and opens NodoAct; the NEW_TASK and CLEAR_TASK flags
        // drop this screen and everything under it from the back stack.
        tvSingInLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideImageHandler.removeCallbacks(UpdateSlider);
                Intent intent = new Intent(LoginAct.this, NodoAct.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        // Draws the dots for page 0 before the adapter is attached, because onPageSelected does
        // not fire for the first page.
        addBottomDots(0);
        // With three slides a limit of 2 keeps every page alive, so instantiateItem normally runs
        // once per page.
        sliderViewPager.setOffscreenPageLimit(2);
        myViewPagerAdapter = new MyViewPagerAdapter();
        sliderViewPager.setAdapter(myViewPagerAdapter);
        sliderViewPager.setDurationScroll(500);
        sliderViewPager.addOnPageChangeListener(viewPagerPageChangeListener);

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        googleSignIn.setSize(SignInButton.SIZE_STANDARD);
        googleSignIn.setScopes(gso.getScopeArray());

        // Posts the first auto-advance tick three seconds after the screen is built.
        startHandler();
        mLlEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewEmailLayout();
            }
        });
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A hidden sign-in button row means the email form is showing, so close returns to
                // the buttons instead of leaving the screen.
                if (mLvSiginButton.getVisibility() == View.GONE) {
                    viewSignInButtonLayout();
                } else {
                    if (isFromWebview){
                        onBackPressed();
                    } else {
                        slideImageHandler.removeCallbacks(UpdateSlider);
                        Intent intent = new Intent(LoginAct.this, NodoAct.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });

        btn_login_email_countinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doEmailLogin();
            }
        });

        edtEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the Done action unconsumed, so the keyboard still gets
                // its default handling after the email check.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doEmailLogin();
                }
                return false;
            }
        });

        mCbSpecialDeals.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isSpecialDeals = "YES";
                } else {
                    isSpecialDeals = "NO";
                }
            }
        });

        mTvSpecialDeals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label toggles the checkbox, and that fires the listener above, so
                // the label and the box update the flag the same way.
                mCbSpecialDeals.setChecked(!mCbSpecialDeals.isChecked());
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed; once loginJsonObject is set, the newsletter layout is showing
        // and back does nothing, so the user must pick one of its two buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mLvSiginButton.getVisibility() == View.GONE) {
                if (loginJsonObject == null || Utils.isStringNull(loginJsonObject.toString())) {
                    viewSignInButtonLayout();
                }
            } else {
                if (isFromWebview){
                    onBackPressed();
                } else {
                    // Leaving for NodoAct only happens while no sign-in has produced a payload.
                    if (loginJsonObject == null || Utils.isStringNull(loginJsonObject.toString())) {
                        slideImageHandler.removeCallbacks(UpdateSlider);
                        Intent intent = new Intent(LoginAct.this, NodoAct.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                }
            }
            return true;
        }

        return false;
    }

    private void doEmailLogin() {
        String email = edtEmail.getText().toString().trim();
        if (Utils.isStringNull(email)) {
            showToast(getString(R.string.blank_validation_email), "long");
            edtEmail.requestFocus();
        } else if (!isValidEmail(email)) {
            showToast(getString(R.string.proper_validation_email), "long");
        } else {
            loginWithEmail(email);
        }
    }

    /**
     * Fades the sign-in buttons out, then in onAnimationEnd swaps visibility and fades the email
     * form in, so the two never show at once.
     */
    public void viewEmailLayout() {
        final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        mLvSiginButton.startAnimation(myAnim);
        myAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLvSiginButton.setVisibility(View.GONE);
                mLvEmail.setVisibility(View.VISIBLE);
                Animation myAnim = AnimationUtils.loadAnimation(LoginAct.this, R.anim.fade_in);
                mLvEmail.startAnimation(myAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The reverse of viewEmailLayout, used by the close button and by back while the email form is
     * showing.
     */
    public void viewSignInButtonLayout() {
        final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        mLvEmail.startAnimation(myAnim);
        myAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLvEmail.setVisibility(View.GONE);
                mLvSiginButton.setVisibility(View.VISIBLE);
                Animation myAnim = AnimationUtils.loadAnimation(LoginAct.this, R.anim.fade_in);
                mLvSiginButton.startAnimation(myAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /** The slider stops with the screen, so a finished login screen is not kept alive. */
    @Override
    protected void onDestroy() {
        slideImageHandler.removeCallbacks(UpdateSlider);
        super.onDestroy();
    }

    /**
     * Recreates the handler when onPageSelected has nulled it, then posts one tick three seconds
     * out.
     */
    private void startHandler() {
        if (slideImageHandler == null) {
            slideImageHandler = new Handler();
        }
        slideImageHandler.postDelayed(UpdateSlider, 3000);
    }

    /**
     * Empty or null input returns false before the pattern runs.
     */
    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Creates the CallbackManager that onActivityResult feeds, ends any live Facebook session so
     * each login starts fresh, and registers the profile fetch that follows a successful Facebook
     * login.
     */
    void viewInitialize() {
        callbackManager = CallbackManager.Factory.create();

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isFBLoggedIn = accessToken != null && !accessToken.isExpired();
        if (isFBLoggedIn) {
            logout();
        }
        fbSignIn.setReadPermissions(Arrays.asList("public_profile", "email"));
        // Callback registration
        fbSignIn.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                // The access token alone carries no profile, so a Graph "me" request fetches the
                // fields below; its JSON is parsed with Gson into UserFacebookResponse and passed
                // to handleFacebookAccessToken.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                try {
                                    UserFacebookResponse userFacebookResponse = new Gson().fromJson(object.toString(), UserFacebookResponse.class);
                                    handleFacebookAccessToken(loginResult.getAccessToken(), userFacebookResponse);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Asks for email and picture explicitly, because the Graph API returns only id and
                // name unless fields are requested.
                parameters.putString("fields", "id, email, name, first_name, last_name, age_range, link, gender, locale, timezone, picture, updated_time, verified");
                request.setParameters(parameters);
                request.executeAsync();

                accessTokenTracker = new AccessTokenTracker() {
                    @Override
                    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                        updateWithToken(currentAccessToken);
                    }
                };
            }

            @Override
            public void onCancel() {
                Toast.makeText(LoginAct.this, getString(R.string.you_cancelled_facebook_signup), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException exception) {
                exception.toString();

            }
        });
    }

    /**
     * Clears the Facebook SDK session and blanks the stored user_id; a failure to log out of the
     * SDK is only printed, so the preference is cleared either way.
     */
    public void logout() {
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            e.printStackTrace();
        }

        setSharedPreferences("user_id", "");
        startActivity(new Intent(LoginAct.this, LoginAct.class));
    }


    @Override
    public String retrivePreferencesValues(String key) {
        // Reads from the private "personaldata" preferences and returns "" for a missing key.
        SharedPreferences preferences = getSharedPreferences("personaldata", MODE_PRIVATE);
        return preferences.getString(key, "");
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Simulates a tap on the SDK LoginButton so the custom Facebook row uses the callback set up
     * in viewInitialize.
     */
    void performFbLogin() {
        fbSignIn.performClick();
    }


    void performGoogleLogin() {
        type = "Google";
        signInwithGoogle();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    protected void signInwithGoogle() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Only RC_SIGN_IN is handled here; every other request code goes to callbackManager, which the
     * Facebook LoginButton needs before its callback can fire.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = result.getSignInAccount();
                firebaseAuthWithGoogle(account);
            } else {
                Toast.makeText(this, getString(R.string.there_was_trouble_signing_please_try_again), Toast.LENGTH_SHORT).show();
            }
        } else
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void handleFacebookAccessToken(AccessToken token, UserFacebookResponse userFacebookResponse) {
        try {
            String name = userFacebookResponse.getFirstName();
            String lname = userFacebookResponse.getLastName();
            // String concatenation turns a null name part into the text "null", so a missing last
            // name gives "First null"; the same holds for each "" + value field below.
            String fullName = name + " " + lname;
            email = userFacebookResponse.getEmail();
            Toast.makeText(LoginAct.this, "Welcome to " + getString(R.string.app_name) + " " + name + " " + lname, Toast.LENGTH_LONG).show();

            JSONObject facebookJsonObject = new JSONObject();

            try {
                TimeZone tz = TimeZone.getTimeZone("GMT");
                Calendar cal = Calendar.getInstance(tz);
                // getTimeInMillis is epoch milliseconds whatever the Calendar's time zone, so
                // choosing GMT does not change the value sent.
                long t = cal.getTimeInMillis();
                facebookJsonObject.put("id", "" + userFacebookResponse.getId());
                facebookJsonObject.put("full_name", name+" "+lname);
                facebookJsonObject.put("gender", "" + userFacebookResponse.getGender());
                facebookJsonObject.put("timestamp", "" + t);
                facebookJsonObject.put("loginMethod", "Facebook");
                facebookJsonObject.put("link", "" + userFacebookResponse.getLink());
                facebookJsonObject.put("verified", "" + userFacebookResponse.getVerified());
                facebookJsonObject.put("locale", "" + userFacebookResponse.getLocale());
                facebookJsonObject.put("updated_time", "" + userFacebookResponse.getUpdatedTime());
                facebookJsonObject.put("bundleID", getApplicationContext().getPackageName());
                facebookJsonObject.put("first_name", "" + name);
                facebookJsonObject.put("profileImage", "" + userFacebookResponse.getPicture().getData().getUrl());
                facebookJsonObject.put("email", "" + userFacebookResponse.getEmail());
                facebookJsonObject.put("last_name", "" + lname);
                facebookJsonObject.put("timezone", "" + userFacebookResponse.getTimezone());
                facebookJsonObject.put("platform", "Android");

                // The three shared fields are set only after every put succeeds, so a
                // JSONException leaves the previous payload in place and skips the newsletter
                // layout.
                loginFullName = fullName;
                loginEmail = email;
                loginJsonObject = facebookJsonObject;

                loadOkDealsLayout();
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the login form, the email form and the close button and shows the newsletter choice;
     * from here only doLogin moves the flow on.
     */
    private void loadOkDealsLayout() {
        mLoginScrollView.setVisibility(View.GONE);
        mLvEmail.setVisibility(View.GONE);
        mIvClose.setVisibility(View.GONE);
        mScrollViewDiscountLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Builds the signed request: the payload with "newsletter" added is Base64-encoded and hashed
     * together with a constant prefix, and login posts both so the server can check the data
     * against the hash.
     */
    private void doLogin() {
        try {
            showProgressDialog();
            System.out.println("Data Payload 1 " + loginJsonObject.toString() + " Name " + loginFullName + " Email " + loginEmail);
            loginJsonObject.put("newsletter", isSpecialDeals);
            String loginDataLocally = loginJsonObject.toString();
            System.out.println("Data Payload 2 " + loginDataLocally);

            // Base64.DEFAULT breaks lines every 76 characters and ends with a newline, so a
            // 136-character encoding arrives as 76 and 60 characters with two newlines, which are
            // removed here.
            String base64 = toBase64(loginDataLocally.trim()).replaceAll("\n", "");
            String password = Constants.SECRET_STRING_LOGIN_SAVE_ETIPS;
            password = password + base64;
            // The hash covers the constant followed by the encoded payload, in that order; the
            // server has to join them the same way to match.
            String hash = encryptPassword(password);
            login(base64, hash, loginEmail, loginFullName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the lowercase hex SHA-1 of the UTF-8 bytes, always 40 characters, or "" if hashing
     * throws.
     */
    private static String encryptPassword(String password) {
        String sha1 = "";
        try {
            MessageDigest crypt = MessageDigest.getInstance("SHA-1");
            crypt.reset();
            crypt.update(password.getBytes("UTF-8"));
            sha1 = byteToHex(crypt.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sha1;
    }

    /**
     * A typed email carries no name, so the address is used as the full name in the welcome toast.
     */
    private void loginWithEmail(String email) {
        JSONObject emailLoginInfoJsonObject = new JSONObject();
        try {
            loginFullName = email;
            loginEmail = email;
            TimeZone tz = TimeZone.getTimeZone("GMT");
            Calendar cal = Calendar.getInstance(tz);
            long t = cal.getTimeInMillis();
            emailLoginInfoJsonObject.put("login_email", "" + email.trim());
            emailLoginInfoJsonObject.put("loginMethod", "email");
            emailLoginInfoJsonObject.put("timestamp", "" + t);
            emailLoginInfoJsonObject.put("bundleID", getApplicationContext().getPackageName());
            emailLoginInfoJsonObject.put("platform", "Android");
        } catch (Exception e) {

        }

        loginJsonObject = emailLoginInfoJsonObject;
        loadOkDealsLayout();
    }

    /**
     * Formats each byte as two lowercase hex digits; for a Byte argument Formatter adds 256 to
     * negative values, so -1 becomes "ff" and 10 becomes "0a".
     */
    private static String byteToHex(final byte[] hash) {
        Formatter formatter = new Formatter();
        for (byte b : hash) {
            formatter.format("%02x", b);
        }
        String result = formatter.toString();
        formatter.close();
        return result;
    }

    /**
     * Exchanges the Google ID token for a Firebase sign-in, then builds the Google payload from
     * the account; the progress dialog shown here is hidden on both the success and the failure
     * branch.
     */
    private void firebaseAuthWithGoogle(final GoogleSignInAccount acct) {
        auth = FirebaseAuth.getInstance();
        showProgressDialog();
        // Only the ID token is passed, with no access token, which is enough for a Google
        // credential in Firebase.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);

        auth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    if (acct != null) {
                        hideProgressDialog();
                        String displayName = acct.getDisplayName();
                        String givenName = acct.getGivenName();
                        String familyName = acct.getFamilyName();
                        String accountEmail = acct.getEmail();
                        String googleId = acct.getId();

                        TimeZone tz = TimeZone.getTimeZone("GMT");
                        Calendar cal = Calendar.getInstance(tz);
                        long t = cal.getTimeInMillis();

                        JSONObject googleUser = new JSONObject();
                        try {
                            googleUser.put("family_name", "" + familyName);
                            googleUser.put("id", "" + googleId);
                            googleUser.put("email", "" + accountEmail);
                            googleUser.put("loginMethod", "Google");
                            googleUser.put("full_name", "" + displayName);
                            googleUser.put("given_name", "" + givenName);
                            googleUser.put("timestamp", "" + t);
                            googleUser.put("bundleID", getApplicationContext().getPackageName());
                            googleUser.put("platform", "Android");
                        } catch (Exception e) {

                        }

                        loginFullName = displayName;
                        loginEmail = accountEmail;
                        loginJsonObject = googleUser;

                        loadOkDealsLayout();
                    }
                } else {
                    Toast.makeText(LoginAct.this, getString(R.string.authentication_failed),
                            Toast.LENGTH_SHORT).show();
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * Encodes the UTF-8 bytes with Base64.DEFAULT, whose line breaks doLogin strips; it returns
     * null only if UTF-8 is unsupported.
     */
    public static String toBase64(String value) {
        try {
            return Base64.encodeToString(value.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Rebuilds every dot on each call: all dots take colorsInactive[currentPage] and the chosen
     * one colorsActive[currentPage], so for page 1 the colors come from index 1 of both arrays,
     * which therefore need an entry per slide.
     */
    private void addBottomDots(int currentPage) {
        // Fades the title and description block in again each time the page changes.
        setAlphaAnimation(mLlDetails);

        dots = new TextView[slideImages.size()];

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        mLlDots.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            // The HTML entity yields a bullet character for each dot.
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(38);
            dots[i].setTextColor(colorsInactive[currentPage]);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMarginEnd(25);
            dots[i].setLayoutParams(layoutParams);
            mLlDots.addView(dots[i]);
        }
        if (dots.length > 0)
            dots[currentPage].setTextColor(colorsActive[currentPage]);
    }


    /**
     * Inflates one image page per slide; the page view itself is the key object, which is why
     * isViewFromObject compares by identity.
     */
    public class MyViewPagerAdapter extends PagerAdapter {

        private LayoutInflater layoutInflater;


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.row_slide_image, container, false);
            ImageView slideImageView = (ImageView) view.findViewById(R.id.imgSlide);

            // Page 0 also fills the title, description and icon, because onPageSelected never
            // fires for the first page shown; page 0 loads through Picasso and the others through
            // Glide without its memory cache.
            if (position == 0) {
                Picasso.get().load(slideImages.get(position)).into(slideImageView);
                mTvTitle.setText(arrData.get(0).getTitle());
                mTvDescription.setText(arrData.get(0).getDes());
                mIvDescription.setImageResource(arrData.get(0).getImage());
            } else
                Glide.with(LoginAct.this)
                        .load(slideImages.get(position))
                        .skipMemoryCache(true)

                        .into(slideImageView);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return slideImages.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }



    /**
     * Posts {"data": base64, "hash": hash} to the login URL; only a response whose "result" is
     * "ok" counts as success, and loginEmail becomes the stored user_id.
     */
    public void login(final String base64, String hash, final
    String loginEmail, final String fullName) {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("data", base64);
            jsonObject.put("hash", hash);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.SERVER_URL_LOGIN, jsonObject, new com.android.volley.Response
                .Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // An empty or null response body does nothing, and the progress dialog stays up in
                // that case.
                if (response != null && !response.toString().isEmpty()) {
                    try {
                        JSONObject responseObject = new JSONObject(response.toString());
                        String resultResponse = responseObject.getString("result");
                        if (resultResponse != null && !resultResponse.isEmpty() && resultResponse.equals("ok")) {

                            setSharedPreferences("user_id", loginEmail);
                            Toast.makeText(LoginAct.this, getString(R.string.wellcome_to) + " " + getString(R.string.app_name) + " " + fullName, Toast.LENGTH_LONG).show();
                            trackLoginEvent();
                            // A normal launch opens NodoAct as a fresh task; from a web view the
                            // screen instead returns a hotels link to its caller with RESULT_OK.
                            if (!isFromWebview){
                                Intent i = new Intent(LoginAct.this, NodoAct.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                                finish();
                            } else {
                                String finalHotelsLink = Utils.retrivePreferencesStringValues(LoginAct.this, Constants.KEY_HOTELS_DEALS_LINK, "");
                                // With no stored hotels link nothing is returned, and the screen
                                // stays open after the success toast.
                                if (!Utils.isStringNull(finalHotelsLink)){
                                    boolean switchSwipe = Utils.retrivePreferencesBooleanValues(LoginAct.this, Constants.SwitchSwipeLinkParamsAndroid, false);
                                    if (switchSwipe){
                                        if (Utils.getTomorrowDate()!=null && Utils.getDayAfterTomorrowDate()!=null){
                                            Intent intent = new Intent();
                                            intent.putExtra("loginDone", true);
                                            // A stored link L becomes L&check_in=T&check_out=D
                                            // with tomorrow's and the next day's dates, and the
                                            // result is returned only when both dates are
                                            // non-null.
                                            intent.putExtra("url", finalHotelsLink + "&check_in=" + Utils.getTomorrowDate() + "&check_out=" + Utils.getDayAfterTomorrowDate());
                                            intent.putExtra("isHotel", true);
                                            intent.putExtra("title", getString(R.string.hotels));
                                            setResult(RESULT_OK,intent);
                                            onBackPressed();
                                        }
                                    } else {
                                        Intent intent = new Intent();
                                        intent.putExtra("loginDone", true);
                                        intent.putExtra("url", finalHotelsLink);
                                        intent.putExtra("isHotel", true);
                                        intent.putExtra("title", getString(R.string.hotels));
                                        setResult(RESULT_OK,intent);
                                        onBackPressed();
                                    }
                                }
                                //launch Hotels link
                            }
                            response.toString();
                            hideProgressDialog();
                        } else {
                            hideProgressDialog();
                            Toast.makeText(LoginAct.this, getString(R.string.login_failed), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        hideProgressDialog();
                        Toast.makeText(LoginAct.this, getString(R.string.login_failed), Toast.LENGTH_LONG).show();
                    }
                }


            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.toString();
                hideProgressDialog();
                Toast.makeText(LoginAct.this, getString(R.string.login_failed), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("X-OS", "android");
                params.put("X-APPID", "" + getApplicationContext().getPackageName());
                return params;
            }

        };
        // Queues the request on the app-wide Volley queue with an empty tag.
        App.getInstance().addToRequestQueue(jsonObjectRequest, "");
    }

    private void updateWithToken(AccessToken currentAccessToken) {

    }


    /**
     * Logs the standard Firebase LOGIN event, with a METHOD value taken from a string resource
     * rather than from the path actually used.
     */
    private void trackLoginEvent() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, getString(R.string.login_anaylytics_event_name));
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }

    /**
     * Of the three animators built, only fadeIn1 is added to the set, so the view fades from fully
     * transparent to opaque over 2000 ms.
     */
    public static void setAlphaAnimation(View view) {
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.3f);
        fadeIn.setDuration(500);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.3f);
        fadeIn.setDuration(500);
        ObjectAnimator fadeIn1 = ObjectAnimator.ofFloat(view, "alpha", 0f, 1.0f);
        fadeIn1.setDuration(2000);
        // create a Set
        AnimatorSet set = new AnimatorSet();

        // Set animation
        set.play(fadeIn1);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        set.start();
    }
}
