/*
 * Hosts the photo editor screen. It embeds a libGDX MainScreen engine in a fragment, builds a
 * horizontal effect list from the engine's category and preset maps, and forwards button and
 * effect taps to the engine as numbered codes through handleMessage. The engine reports back
 * through the Engine callbacks setState and sendMessage, which post to a main-thread Handler. That
 * Handler toggles the progress bar and apply button, builds the effect list, and opens the share
 * dialog after a save. Billing setup decides the purchase state, which controls whether
 * interstitial and banner ads load. Leaving the screen and closing the share dialog both go
 * through showAdThenAction, which runs the pending action after any interstitial closes.
 */
package com.draretra.bonfire.android;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.badlogic.gdx.math.Vector2;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.draretra.bonfire.Engine;
import com.draretra.bonfire.ExportRequest;
import com.draretra.bonfire.ImageResult;
import com.draretra.bonfire.ImageUtils;
import com.draretra.bonfire.MainScreen;
import com.draretra.bonfire.NativeLib;
import com.draretra.bonfire.Settings;
import com.draretra.bonfire.android.billing.BillingHelper;
import com.draretra.bonfire.android.billing.BillingResult;
import com.draretra.bonfire.android.billing.Inventory;
import com.draretra.bonfire.android.recyclerview.ExpandableListAdapter;
import com.draretra.bonfire.android.recyclerview.ParentItem;
import com.draretra.bonfire.effect.FilterEntry;
import com.draretra.bonfire.effect.IconItem;
import com.draretra.bonfire.page.RawImage;
import com.draretra.bonfire.android.recyclerview.ChildItemViewHolder;
import com.draretra.util.AppUtils;
import com.draretra.util.MediaScanner;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class EditPhotoActivity extends FragmentActivity implements AndroidFragmentApplication.Callbacks,Engine, InterstitialAdListener, ChildItemViewHolder.Listener
 {
     /**
      * Taken from the launching intent in onCreate. getScaledImage reopens it on every call, and
      * getPhotoRotation reads the orientation from it.
      */
     Uri photoUri;
    /**
     * Mirrored onto applyButton by updateApplyButton. Engine states 3 and 4 set and clear it, and
     * applying or reloading clears it.
     */
    private boolean applyEnabled = false;
    /**
     * Activity-level guard set around each user action; isBusy ORs it with editor.isBusy(). For
     * save-and-share it stays true until onShareDialogDone clears it.
     */
    private boolean busy;

     /**
      * Read by finishAfterAd once an interstitial closes or none can be shown. The starting value
      * 3 matches neither constant, so it falls to the default branch and does nothing.
      */
     private int pendingAction = 3;
     private final int PENDING_FINISH = 1;
     private final int PENDING_SHARE = 2;

     /**
      * True only after billing setup succeeds; shouldShowAd treats false as a user who gets ads.
      */
     private boolean billingReady;

    private RecyclerView effectList;
    private ExpandableListAdapter effectAdapter;
    /**
     * Category name to icon, in insertion order. effectParams maps the same names to lists of
     * preset names, and loadEffectItems joins the two maps.
     */
    private LinkedHashMap<String, IconItem> effectGroups;
    private LinkedHashMap<String, ArrayList<String>> effectParams;

    /**
     * One ParentItem per category, in effectGroups order; handed to the adapter in
     * setupEffectList.
     */
    private ArrayList<ParentItem> effectItems;

    /**
     * Created in onCreate on the main thread, so every message posted to it is handled on the main
     * thread.
     */
    private Handler handler;

    /**
     * Names of effects whose ExportRequest.flag onClick sets to true.
     */
    private HashSet flipEffects=new HashSet();
    /**
     * Assigned by PhotoEditFragment.onCreate through setEngine. Until then, isBusy and the button
     * handlers that use it have no engine.
     */
    private MainScreen editor;
    private Button applyButton;
    private ProgressBar progressBar;
    /**
     * Set by an effect tap and cleared by reload or a finished save. Decides whether back asks for
     * confirmation or exits directly.
     */
    private boolean hasUnsavedEdits;

    private AlertDialog backDialog=null;
    private BillingHelper billing;
    private Inventory inventory;
    /**
     * Stays Unset until a billing callback assigns it; shouldShowAd reads it.
     */
    private PremiumStatus purchaseState;
    private AlertDialog messageDialog=null;
    /**
     * Both maps are parsed in loadSkuMaps. checkPurchases looks up the keys of premiumSkus in the
     * inventory and queries with its values.
     */
    private HashMap<String, String> skuDetails;
    /**
     * Non-null while a share dialog is open, so a banner that finishes loading can be pushed into
     * it. clearShareDialog drops it.
     */
    private ShareDialogFragment shareDialog=null;
    private SharedPreferences prefs;
    /**
     * One editor kept for the activity's lifetime; incrementSaveCount commits through it.
     */
    private SharedPreferences.Editor prefsEditor;
    private InterstitialAd fanInterstitial;
    private com.google.android.gms.ads.InterstitialAd admobInterstitial;
    private AdRequest adRequest;
    private AdView bannerAd;
    /**
     * Reset whenever a banner load starts and set only in the banner's onAdLoaded.
     */
    private boolean bannerLoaded;
    private HashMap<String, String> premiumSkus;

    /**
     * Runs the action stored in pendingAction. It is reached when an interstitial is dismissed or
     * closed, when the FAN show call fails, or when no interstitial is ready. Only PENDING_FINISH
     * does anything (it logs and finishes); the share and default cases end here.
     */
    private void finishAfterAd(){
        switch(pendingAction){
            case PENDING_FINISH:
             FlurryAgent.logEvent("finish");
                finish();
                break;
            case PENDING_SHARE:

                break;
            default:
                break;
        }
    }

    /**
     * Registers a hashed device id as a test device with the Audience Network settings before each
     * FAN load.
     */
    private void registerTestDevices(){
        ArrayList<String> list=new ArrayList<String>();
        list.add("2fa7c569afb34c160e8093be94897b5e");
        AdSettings.addTestDevices(list);
    }

    /**
     * Builds a fresh interstitial on every call, with this activity as its listener. The placement
     * id comes from NativeLib.a with a fixed index. If loading fails, onError falls back to
     * loadAdmobInterstitial.
     */
    private void loadFanInterstitial(){
        registerTestDevices();
        String fanID= NativeLib.a(639);
        fanInterstitial=new InterstitialAd(this,fanID);
        fanInterstitial.setAdListener(this);
        fanInterstitial.loadAd();
    }

    private void exitAfterAd(){
        showAdThenAction(PENDING_FINISH);
    }

    private void showAdAfterSave(){
        showAdThenAction(PENDING_SHARE);
    }

    /**
     * Reached only from the FAN onError callback, so AdMob serves as the fallback. Closing the ad
     * runs finishAfterAd. A load failure is only logged, so a later showAdThenAction finds
     * isLoaded false and runs the pending action directly.
     */
    private void loadAdmobInterstitial(){

        admobInterstitial=new com.google.android.gms.ads.InterstitialAd(this);
        String id= NativeLib.a(638);
        admobInterstitial.setAdUnitId(id);
        AdRequest adRequest=buildAdRequest();
        admobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                FlurryAgent.logEvent("Admob closed");
                finishAfterAd();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                FlurryAgent.logEvent("Admob error : "+i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                FlurryAgent.logEvent("Admob leftApp");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                FlurryAgent.logEvent("Admob loaded");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                FlurryAgent.logEvent("Admob displayed");
            }
        });
        admobInterstitial.loadAd(adRequest);
    }

    /**
     * Builds a new request on each call, marking all emulators and two hashed device ids as test
     * devices.
     */
    private AdRequest buildAdRequest(){
        return new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)       // All emulators
                .addTestDevice("EA196194BF70A0E0802633F2F07D478D")
                .addTestDevice("6746D02697FD13A317146520412419DB")
                .build();
    }

    /**
     * Creates the banner once; loadBannerAd only calls it while bannerAd is null. The listener
     * records the load result. On success it shows the banner in an open share dialog; otherwise
     * the banner stays here, exposed through getBannerAd and isBannerLoaded.
     */
    private void createBannerAd(){
        bannerAd=new AdView(this);
        bannerAd.setAdSize(AdSize.BANNER);
        bannerAd.setAdUnitId(NativeLib.a(637));
        adRequest = buildAdRequest();
        bannerLoaded=false;
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                bannerLoaded=false;
                FlurryAgent.logEvent("Admob B load error : "+i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerLoaded=true;
                if(shareDialog!=null) shareDialog.showBanner(bannerAd);
                FlurryAgent.logEvent("Admob B loaded");
            }
        });
    }

    /**
     * Lazily creates the banner, then requests a new fill with the stored request. Clearing
     * bannerLoaded first stops a previous success from being reported while the reload is pending.
     */
    private void loadBannerAd(){
        if(bannerAd==null) createBannerAd();
        bannerLoaded=false;
        bannerAd.loadAd(adRequest);
    }

    /**
     * ACTION_SEND reads the stream extra, while VIEW and EDIT read the intent data. Any other
     * action returns null, which onCreate then passes to AppUtils.canLoadPhoto.
     */
    private Uri getPhotoUri(final Intent intent){
        String action=intent.getAction();
        Uri uri=null;
        String type=intent.getType();
        if(action.equals(Intent.ACTION_SEND)){
            uri=intent.getParcelableExtra(Intent.EXTRA_STREAM);
        } else if(action.equals(Intent.ACTION_VIEW) || action.equals(Intent.ACTION_EDIT)){
            uri=intent.getData();
        }
        return uri;
    }

    private void logPurchaseState(PremiumStatus state){
        FlurryAgent.logEvent(AnalyticsLogger.statusPrefix+state.getCode());
    }

    /**
     * Removes any earlier fragment tagged SHARE in the same transaction, so only one share dialog
     * is shown. The dialog starts with adPaused set; onShareDialogDone checks that flag to decide
     * whether to schedule an interstitial.
     */
    private void showShareDialog(ImageResult result){
        FragmentManager fragmentManager=getFragmentManager();
        FragmentTransaction ft=fragmentManager.beginTransaction();
        Fragment prev=getFragmentManager().findFragmentByTag("SHARE");
        if(prev!=null){
            ft.remove(prev);
        }
        shareDialog=ShareDialogFragment.newInstance(result.filePath,result.thumbnailPath);
        shareDialog.setAdPaused(true);
        shareDialog.show(ft,"SHARE");
    }

    /**
     * Uses the application context, so the scanner holds no reference to this activity.
     */
    private void scanFile(final File file){
        new MediaScanner(getApplicationContext(),file);
    }

    /**
     * Kept in messageDialog so onDestroy can dismiss it if the activity goes away while it is
     * open. Pressing OK clears the reference.
     */
    private void showWarningDialog(final String title, final String message){
        messageDialog=new AlertDialog.Builder(this).create();
        messageDialog.setTitle(title);
        messageDialog.setMessage(message);
        messageDialog.setButton(DialogInterface.BUTTON_NEUTRAL,getResources().getString(R.string.OK),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                messageDialog=null;
            }
        });
        messageDialog.show();
    }


    /**
     * Used for unrecoverable startup and load failures; each caller returns right after it.
     */
    private void showToastAndFinish(final String message){
        Toast.makeText(this,message,Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * With promptUser true, a short toast tells the user why the tap was ignored. Both the
     * activity flag and the engine's own state count as busy.
     */
    private boolean isBusy(boolean promptUser){
        boolean result=busy || editor.isBusy();
        if(promptUser && result){
            Toast.makeText(this,getResources().getString(R.string.busy_prompt),Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    protected FilterEntry findEffect(String tag) {
        return editor.findFilterEntry(tag);
    }

    /**
     * Records the action first, so whichever ad callback fires later runs the right one.
     */
    private void showAdThenAction(int action){
        pendingAction=action;
        // try FAN first, then AdMob; if neither is ready, run the pending action directly
        if(fanInterstitial!=null && fanInterstitial.isAdLoaded()){
            FlurryAgent.logEvent("FAN show");
            // show returns false when the ad could not be displayed. The action then runs at once
            // instead of waiting for a dismissal that will never come.
            boolean success=fanInterstitial.show();
            if(!success) finishAfterAd();
        } else if(admobInterstitial!=null && admobInterstitial.isLoaded()){
            FlurryAgent.logEvent("Admob show");
            admobInterstitial.show();
        } else {
            finishAfterAd();
        }

    }
    private void notifySaved(final String filePath){
        scanFile(new File(filePath));
    }

    /**
     * The enabled look uses the selector background at full opacity; the disabled look uses the
     * plain shape at 0.4 alpha.
     */
    private void updateApplyButton(){
        if(applyEnabled){
            applyButton.setEnabled(true);
            applyButton.setBackgroundResource(R.drawable.flat_button_background_selector);
            applyButton.setAlpha(1.0f);
        }else{
            applyButton.setEnabled(false);
            applyButton.setBackgroundResource(R.drawable.flat_button_shape);
            applyButton.setAlpha(0.4f);
        }
    }

    private void resetEditor(){
        editor.handleMessage(2,null);
    }
    /**
     * Sends engine code 2, then disables the apply button until the engine posts state 3 again,
     * and clears the highlighted entry in the effect list.
     */
    private void applyEdits(){
        resetEditor();
        applyEnabled=false;
        updateApplyButton();
        setEffect(null);
    }
    private void saveAndShare(){
        // Starts the banner load before asking the engine to save, so the banner has a head start
        // before the share dialog opens. The handler's case 5 is the path that later receives an
        // ImageResult and opens the dialog.
        if(shouldShowAd()) loadBannerAd();
        editor.handleMessage(3,null);
    }

    private void logGpuInfo(){
        // Falls back to "NA" when no GPU string has been stored.
        String gpu=prefs.getString("GPU_INFORMATION","NA");
        AnalyticsLogger.logEventWithParams("GPU",gpu);
    }

    /**
     * Read, increment, commit. For example, a stored 4 becomes 5. commit writes synchronously on
     * the calling thread.
     */
    private void incrementSaveCount(){
        int count = prefs.getInt("saving_count", 0);
        prefsEditor.putInt("saving_count",++count);
        prefsEditor.commit();
    }

    /**
     * "Return" only dismisses the dialog. "Exit", and cancelling with back or a tap outside, both
     * leave through the ad path.
     */
    private void showBackDialog(){
        backDialog=new AlertDialog.Builder(this).create();
        backDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        backDialog.setMessage(getString(R.string.back_prompt));
        backDialog.setButton(DialogInterface.BUTTON_POSITIVE,getResources().getString(R.string.str_return),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                backDialog=null;
            }
        });
        backDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getResources().getString(R.string.str_exit),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitAfterAd();
            }
        });
        backDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                exitAfterAd();
            }
        });
        backDialog.show();
    }

    /**
     * Asks for confirmation only when an effect was applied since the last save or reload.
     */
    private void handleBack(){
        if(hasUnsavedEdits){
            showBackDialog();
        }else {
            exitAfterAd();
        }
    }

    /**
     * These four orientation names are the only ones that get flag true in onClick.
     */
    private void initFlipEffects(){
        flipEffects.add("orientation.fliphorizontal");
        flipEffects.add("orientation.flipvertical");
        flipEffects.add("orientation.rotate90");
        flipEffects.add("orientation.rotate270");
    }
    private int getPhotoRotation(){
        return AppUtils.getPhotoRotation(this,photoUri);
    }

    /**
     * Walks the categories in the LinkedHashMap's insertion order. For each one it resolves the
     * preset names through findEffect into FilterEntry objects and wraps them with the category
     * icon in a ParentItem.
     */
    private void loadEffectItems(){
        effectGroups=editor.getIcons();
        effectParams =editor.getPresetsByCategory();
        effectItems = new ArrayList<ParentItem>();
        Iterator it=effectGroups.entrySet().iterator();
        while(it.hasNext()){
            HashMap.Entry pair=(HashMap.Entry)it.next();
            String name=(String)pair.getKey();
            IconItem item=(IconItem)pair.getValue();
            ArrayList<String> effectNames= effectParams.get(name);
            ArrayList<FilterEntry> filters=new ArrayList<FilterEntry>();
            for (String filterName : effectNames){
                filters.add(findEffect(filterName));
            }
            ParentItem pi=new ParentItem(item,filters);
            effectItems.add(pi);
        }
    }

    // maps the stored size preference to a pixel limit; -1 means no limit
    int getMaxPhotoSize() {
        // For example, stored index 3 gives 5120, while an index outside 0 to 6 matches no case
        // and returns 0. In this class the value only feeds the Config analytics event.
        int index=prefs.getInt("max_photo_size",0);
        int size=0;
        switch(index){
            case 0:
                size=2048;
                break;
            case 1:
                size=3200;
                break;
            case 2:
                size=4096;
                break;
            case 3:
                size=5120;
                break;
            case 4:
                size=6144;
                break;
            case 5:
                size=7200;
                break;
            case 6:
                size=-1;
                break;
        }
        return size;
    }

    /**
     * Added by onCreate only when there is no saved state. Its onCreate creates the engine and
     * hands it to the activity through setEngine before onCreateView attaches the engine to a
     * view.
     */
    public static class PhotoEditFragment extends AndroidFragmentApplication{
        private MainScreen app=null;
        public static final PhotoEditFragment newInstance(){
            PhotoEditFragment f=new PhotoEditFragment();
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            EditPhotoActivity activity=(EditPhotoActivity)this.getActivity();

            // Scale is the display density. The activity is set as the listener, so engine
            // callbacks reach setState, sendMessage, writeArgbImage and getScaledImage.
            Settings settings=new Settings();
            settings.scale=getResources().getDisplayMetrics().density;
            settings.listener=activity;

            // Without a save path, temp and thumb dirs become empty strings and outputDir keeps
            // whatever Settings starts with.
            File outputDir = AppUtils.getSavePath(activity);
            if(outputDir != null) {
                settings.outputDir = outputDir.getAbsolutePath();
                settings.tempDir = AppUtils.getTempDir();
                AppUtils.prepareThumbDir(activity);
                settings.thumbDir = AppUtils.getThumbDir();
            }else {
                settings.tempDir = "";
                settings.thumbDir = "";
            }

            app=new MainScreen(settings);
            activity.setEngine(app);
        }
        @Override
        public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
            // Accelerometer and compass stay off. initializeForView returns the view that runs the
            // engine created in onCreate.
            AndroidApplicationConfiguration config=new AndroidApplicationConfiguration();
            config.useAccelerometer=false;
            config.useCompass=false;
            return initializeForView(app,config);
        }
    }

    /**
     * Called from handler state 1 and needs the engine's maps. Before this runs effectAdapter is
     * null, so setEffect does nothing.
     */
    protected void setupEffectList(){
        loadEffectItems();
        effectAdapter=new ExpandableListAdapter(effectItems,effectList,((BonfireApplication)getApplication()).getImageLoader(),this);
        effectList.setAdapter(effectAdapter);

        LinearLayoutManager layoutManager=new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);
                // After each layout pass the anonymous manager compares the visible span with the
                // item count. For example, visible positions 0 to 4 give 5; with 12 items that is
                // less, so the list aligns left, while 6 visible of 6 items centres it.
                int firstVisiblePos=findFirstVisibleItemPosition();
                if(firstVisiblePos!=RecyclerView.NO_POSITION) {
                    int lastVisiblePos = findLastVisibleItemPosition();
                    int fullyVisibleRange = lastVisiblePos - firstVisiblePos + 1;
                    int totalItems = effectAdapter.getItemCount();
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) effectList.getLayoutParams();
                    // left-align when the list overflows, center it otherwise
                    if (fullyVisibleRange < totalItems) {
                        lp.gravity = Gravity.LEFT;
                    } else {
                        lp.gravity = Gravity.CENTER_HORIZONTAL;
                    }
                    effectList.setLayoutParams(lp);
                }
            }
        };
        effectList.setLayoutManager(layoutManager);
        // A transparent divider of fixed width acts as spacing between items.
        effectList.addItemDecoration(new com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration.Builder(this)
                .colorResId(android.R.color.transparent)
                .sizeResId(R.dimen.recyclerview_divider_width)
                .build());
    }

    /**
     * Must run before checkPurchases, which reads premiumSkus; setupBilling calls it first.
     */
    private void loadSkuMaps(){
        skuDetails= AppUtils.parseMap(NativeLib.a(644));
        premiumSkus =AppUtils.parseMap(NativeLib.a(643));
    }

    /**
     * The listener decides the purchase state. If the query fails, the user is marked
     * InventoryNotAvailable. If any premium key has a purchase, the user is PremiumGeneral;
     * otherwise FreeUser. The FAN interstitial starts loading in every case except PremiumGeneral.
     */
    private void checkPurchases(){
        BillingHelper.PurchaseListener invListener=new BillingHelper.PurchaseListener() {

            @Override
            public void onInventoryLoaded(BillingResult result, Inventory inventory) {
                if(result.isFailure()){
                    EditPhotoActivity.this.inventory=null;
                    purchaseState=PremiumStatus.InventoryNotAvailable;
                    loadFanInterstitial();
                    logPurchaseState(PremiumStatus.InventoryNotAvailable);
                }else{
                    EditPhotoActivity.this.inventory=inventory;
                    boolean purchased=false;
                    for (String sku :premiumSkus.keySet()){
                        if(EditPhotoActivity.this.inventory.getPurchase(sku)!=null){
                            purchased=true;
                            break;
                        }
                    }
                    if(purchased){
                        purchaseState=PremiumStatus.PremiumGeneral;
                        logPurchaseState(PremiumStatus.PremiumGeneral);
                    }else {
                        loadFanInterstitial();
                        purchaseState=PremiumStatus.FreeUser;
                        logPurchaseState(PremiumStatus.FreeUser);
                    }
                }
            }
        };
        if(billing!=null)billing.queryInventoryAsync(true, new ArrayList<String>(premiumSkus.values()),invListener);
    }

    /**
     * For example, after setup succeeds but before the inventory answers, billingReady is true and
     * the state is Unset, so no ad is shown. A failed setup leaves billingReady false, which means
     * ads are shown.
     */
    private boolean shouldShowAd(){
        return !billingReady || purchaseState==PremiumStatus.InventoryNotAvailable || purchaseState==PremiumStatus.FreeUser;
    }


    /**
     * Setup runs asynchronously. A failure marks billing unavailable and starts loading ads; a
     * success goes on to the inventory query. Exceptions thrown synchronously here are caught in
     * onCreate.
     */
    protected void setupBilling(){
        loadSkuMaps();
        String publicKey= NativeLib.a(640);
        billing=new BillingHelper(this,publicKey);

        billing.startSetup(new BillingHelper.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (!result.isSuccess()) {
                    billingReady=false;
                    inventory=null;
                    loadFanInterstitial();
                    logPurchaseState(PremiumStatus.IabNotAvailable);
                } else {
                    billingReady=true;
                    checkPurchases();
                }
            }
        });
    }

    /**
     * Once cleared, a banner that finishes loading no longer targets a dialog.
     */
    public void clearShareDialog(){
        shareDialog=null;
    }

    public AdView getBannerAd(){
        return bannerAd;
    }

    public boolean isBannerLoaded(){
        return bannerLoaded;
    }

     @Override
     public void onAdClicked(Ad ad) {
         FlurryAgent.logEvent("FAN clicked");
     }

     @Override
     public void onAdLoaded(Ad ad) {
         FlurryAgent.logEvent("FAN loaded");
     }

     /**
      * Replaces the default finish with handleBack, so unsaved edits prompt first and exits pass
      * through the ad path.
      */
     @Override
     public void onBackPressed() {
         FlurryAgent.logEvent("BackPressed");
         handleBack();
     }

     /**
      * busy is set and cleared around a synchronous call, which blocks overlapping taps during
      * that call.
      */
     public void onButtonApply(View view){
         FlurryAgent.logEvent("btnApply");
         if(!isBusy(true)) {
             busy=true;
             applyEdits();
             busy=false;
         }
     }
     public void onButtonBack(View view){
         FlurryAgent.logEvent("btnBack");
         exitAfterAd();
     }
     /**
      * Sends engine code 4, then resets the apply button, the unsaved-edits flag and the
      * selection, and reports completion in a toast.
      */
     public void onButtonReload(View view){
         FlurryAgent.logEvent("btnReload");
         if(!isBusy(true)) {
             busy=true;
             editor.handleMessage(4,null);
             applyEnabled=false;
             hasUnsavedEdits=false;
             updateApplyButton();
             setEffect(null);
             Toast.makeText(this,R.string.reload_finished,Toast.LENGTH_SHORT).show();
             busy=false;
         }
     }
     /**
      * Sends "orientation.normal" with flag false through the same code 1 that effect taps use.
      * hasUnsavedEdits is not changed.
      */
     public void onButtonReset(View view){
         FlurryAgent.logEvent("btnReset");
         if(!isBusy(true)) {
             busy = true;
             ExportRequest request = new ExportRequest();
             request.path = "orientation.normal";
             request.flag = false;
             editor.handleMessage(1, request);
             setEffect(null);
             busy = false;
         }
     }
     /**
      * busy is deliberately not cleared here; onShareDialogDone clears it once the share dialog
      * finishes.
      */
     public void onButtonSaveShare(View view){
         FlurryAgent.logEvent("btnSaveShare");
         if(!isBusy(true)) {
             busy = true;
             saveAndShare();
         }
     }

     @Override
     public void onClick(FilterEntry entry) {
         if(!isBusy(true)) {
             busy = true;
             ExportRequest req = new ExportRequest();
             req.path = entry.name;
             req.flag = flipEffects.contains(req.path);
             editor.handleMessage(1, req);
             effectAdapter.setSelected(entry);
             busy = false;
             hasUnsavedEdits = true;
             FlurryAgent.logEvent("effect_" + req.path);
             AnalyticsLogger.logEventWithParams("Filter",req.path);
         }
     }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. Fields are reset first. The permission and photo checks finish early
        // before any layout is set. Billing starts before the photo check.
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        billing=null;
        inventory=null;
        effectAdapter=null;
        busy=false;
        hasUnsavedEdits=false;
        billingReady=false;
        purchaseState=PremiumStatus.Unset;
        Intent intent = getIntent();
        photoUri =getPhotoUri(intent);
        prefs=getSharedPreferences("com.draretra.bonfire",Context.MODE_PRIVATE);
        prefsEditor=prefs.edit();

        fanInterstitial=null;
        admobInterstitial=null;
        adRequest=null;
        bannerAd=null;
        bannerLoaded=false;
        // From Android M on, storage permission is checked at runtime; both results are logged
        // before a denial ends the activity.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            int writeID= android.support.v4.content.ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int cameraID= android.support.v4.content.ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA);
            AnalyticsLogger.logEventWithParams("Permissions","w : "+writeID, "c : "+cameraID);

            if(writeID != PackageManager.PERMISSION_GRANTED){
                showToastAndFinish(getString(R.string.please_grant_storage_permission));
                return;
            }
        }

        try {
            setupBilling();
        }catch (Exception e){
            billingReady=false;
            inventory=null;
            loadFanInterstitial();
            logPurchaseState(PremiumStatus.PlayServiceNotAvailable);
        }
        if(!AppUtils.canLoadPhoto(this,photoUri)){
            showToastAndFinish(getResources().getString(R.string.could_not_load_photo));
            return;
        }
        // An unsupported GPU only produces a warning; editing still proceeds.
        if(!AppUtils.isGpuSupported(this)){
            showWarningDialog(getResources().getString(R.string.warning),getResources().getString(R.string.GPU_feature_unsupported));
        }
        setContentView(R.layout.activity_edit_photo);
        // On recreation the fragment manager restores the existing fragment, so a second one is
        // added only on a fresh start.
        if(savedInstanceState==null){
            PhotoEditFragment fragment=PhotoEditFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.container,fragment).commit();
        }
        applyButton=(Button)findViewById(R.id.button_apply);
        updateApplyButton();
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        effectList=(RecyclerView)findViewById(R.id.effectList);
        android.support.v7.widget.DefaultItemAnimator animator=new android.support.v7.widget.DefaultItemAnimator();
        animator.setAddDuration(getResources().getInteger(R.integer.list_fade_in_duration));
        animator.setRemoveDuration(getResources().getInteger(R.integer.list_fade_out_duration));
        effectList.setItemAnimator(animator);

        // state messages posted by the engine
        handler=new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Code 1 logs GPU info and builds the effect list; 6 and 2 show and hide the
                // progress bar; 3 and 4 enable and disable apply. Code 5 receives an ImageResult,
                // clears unsaved edits, scans the file, counts the save and opens sharing. Code 8
                // finishes with a toast, 9 shows the out-of-memory toast, and 7 is ignored.
                switch (msg.what) {
                    case 1:
                        logGpuInfo();
                        setupEffectList();
                    break;
                    case 2:
                        progressBar.setVisibility(View.INVISIBLE);
                        break;
                        case 3:
                            applyEnabled=true;
                            updateApplyButton();
                            break;
                        case 4:
                            applyEnabled=false;
                            updateApplyButton();
                            break;
                        case 5:
                            FlurryAgent.logEvent("Photo_Saved");
                            ImageResult result=(ImageResult)msg.obj;
                            String filePath=result.filePath;
                            hasUnsavedEdits=false;
                            notifySaved(filePath);
                            incrementSaveCount();
                            showShareDialog(result);
                        break;
                        case 6:
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                        case 7:
                            break;
                    case 8:
                        FlurryAgent.logEvent("Load photo failed");
                        showToastAndFinish(getString(R.string.could_not_load_photo));
                        break;
                    case 9:
                        FlurryAgent.logEvent("OutOfMemory");
                        Toast.makeText(EditPhotoActivity.this,R.string.out_of_memory_error,Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };
        initFlipEffects();
        int maxPhotoSize=getMaxPhotoSize();
        // Converts bytes to gigabytes with one decimal; for example, 3221225472 bytes formats as
        // "3.0GB".
        String totalMem=String.format("%.1fGB",AppUtils.getTotalRam(this)/(1024.0f*1024.0f*1024.0f));
        int format=prefs.getInt("output_format",0);
        String outInfo="o : "+AppUtils.getOutputInfo(this);
        AnalyticsLogger.logEventWithParams("Config",Integer.toString(maxPhotoSize),totalMem,Integer.toString(format),outInfo);
    }

    /**
     * Passing null clears the highlight.
     */
    protected void setEffect(FilterEntry activeEntry){
        if(effectAdapter!=null)effectAdapter.setSelected(activeEntry);
    }

    @Override
    synchronized public void setState(final int msg){
        handler.sendEmptyMessage(msg);
    }

    @Override
    synchronized public void sendMessage(final int what,final Object obj){
        Message message=new Message();
        message.what=what;
        message.obj=obj;
        handler.sendMessage(message);
    }

    /**
     * Clears the busy flag set by onButtonSaveShare. The interstitial is posted to the handler
     * rather than shown inline, so it runs after this callback returns.
     */
    public void onShareDialogDone(ShareDialogFragment sender){
        busy=false;
        if(sender.getAdPaused()){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showAdAfterSave();
                }
            });
        }
    }

    protected void setEngine(MainScreen engine){
        editor=engine;
    }

    /**
     * Routes the error to handler state 9, so the toast appears on the main thread.
     */
    public void onOutOfMemory(OutOfMemoryError e){
        setState(9);
    }

    @Override
    synchronized public void writeArgbImage(int[] pixels,int width, int height, String targetPath, int exportFormat){
        Bitmap bitmap=Bitmap.createBitmap(pixels,width,height, Bitmap.Config.ARGB_8888);
        File theFile=new File(targetPath);

        try (FileOutputStream outputStream=new FileOutputStream(theFile)) {

            switch (exportFormat){
                case 0:
                    bitmap.compress(Bitmap.CompressFormat.JPEG,100,outputStream);
                    break;
                case 1:
                    bitmap.compress(Bitmap.CompressFormat.PNG,0,outputStream);
                    break;
                default:
                    bitmap.compress(Bitmap.CompressFormat.JPEG,100,outputStream);
                    break;
            }
            outputStream.flush();
            outputStream.close();
        }catch (FileNotFoundException fne){
            fne.printStackTrace();
        }catch (IOException ioE){
            ioE.printStackTrace();
        }finally {
            bitmap.recycle();
        }
    }

    @Override
    public RawImage getScaledImage(final int maxSide) {
        RawImage rawImage=new RawImage();
        InputStream input=null;
        Bitmap bitmap=null;
        BitmapFactory.Options bitmapOption=new BitmapFactory.Options();
        bitmapOption.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try {
            input = getContentResolver().openInputStream(photoUri);
        }catch (FileNotFoundException fe){
            fe.printStackTrace();
            return null;
        }
        bitmap=BitmapFactory.decodeStream(input, null, bitmapOption);

        try {
            input.close();
        }catch (IOException ie){
            ie.printStackTrace();
        }
        if(bitmap==null) return null;
        // Orientation is stored separately; the pixels themselves are not rotated here.
        rawImage.orientation=getPhotoRotation();
        int srcWidth=bitmap.getWidth();
        int srcHeight=bitmap.getHeight();
        Vector2 size=ImageUtils.fitSize(srcWidth,srcHeight,maxSide,maxSide);
        int w=(int)size.x;
        int h=(int)size.y;
        if((w!=srcWidth) || (h!=srcHeight)){
            Bitmap reducedBitmap= Bitmap.createScaledBitmap(bitmap, w, h, true);
            bitmap.recycle();
            bitmap=reducedBitmap;
        }

        ByteBuffer resizedPixelData=null;
        try {
            resizedPixelData= ByteBuffer.allocateDirect(h*w*4);
            resizedPixelData.order(ByteOrder.nativeOrder());
            ((Buffer) resizedPixelData).position(0);
            bitmap.copyPixelsToBuffer(resizedPixelData);
        }catch (OutOfMemoryError oe){
            oe.printStackTrace();
            onOutOfMemory(oe);
        }finally{
            // The source bitmap is recycled either way, since the pixels now live in the buffer.
            bitmap.recycle();
        }
        if(resizedPixelData==null) return null;
        rawImage.pixels=resizedPixelData;
        rawImage.width=w;
        rawImage.height=h;
        return rawImage;
    }

    @Override
    public void exit() {}

    /**
     * A FAN load failure triggers the AdMob interstitial as the fallback.
     */
    @Override
    public void onError(Ad ad, AdError adError) {
        AnalyticsLogger.logEventWithParams("FanError",adError.getErrorMessage());
        loadAdmobInterstitial();
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        FlurryAgent.logEvent("FAN dismissed");
        finishAfterAd();
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        FlurryAgent.logEvent("FAN displayed");
    }

    @Override
    protected void onDestroy() {
        if(fanInterstitial!=null){
            fanInterstitial.destroy();
            fanInterstitial=null;
        }
        if(bannerAd!=null){
            bannerAd.destroy();
            bannerAd=null;
            bannerLoaded=false;
            adRequest=null;
        }
        if(billing!=null){
            try{
                billing.dispose();
            }
            catch (Exception e){
                FlurryAgent.logEvent("Exception on dispose");
            }
        }
        billing=null;
        if(backDialog!=null){
            backDialog.dismiss();
            backDialog=null;
        }
        if(messageDialog!=null){
            messageDialog.dismiss();
            messageDialog=null;
        }
        AppUtils.cleanUp(this);
        super.onDestroy();
    }

     @Override
     protected void onPause() {
         // Paired with activateApp in onResume, so the app-events logger tracks when the screen is
         // in the foreground.
         AppEventsLogger.deactivateApp(this);
         super.onPause();
     }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }
}
