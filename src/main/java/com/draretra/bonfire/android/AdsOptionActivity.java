/*
 * Screen that shows whether the user has paid to remove ads and lets them buy a one-year
 * subscription or a permanent purchase. onCreate finds the views and calls initBilling, which
 * parses the SKU map and starts BillingHelper setup; on success queryPurchases loads the
 * inventory, whose callback stores it, runs updateStatus to set adStatus and the status texts, and
 * hides the progress bar. onButtonPurchase starts the chosen store flow with a random payload, and
 * PurchaseCallback reloads the inventory when the returned purchase matches that SKU and payload.
 * The busy flag, set through showProgress, turns away purchase taps while work is running.
 */
package com.draretra.bonfire.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.draretra.bonfire.NativeLib;
import com.draretra.bonfire.android.billing.BillingHelper;
import com.draretra.bonfire.android.billing.BillingResult;
import com.draretra.bonfire.android.billing.Inventory;
import com.draretra.bonfire.android.billing.Purchase;
import com.draretra.bonfire.android.billing.SkuDetails;
import com.draretra.util.AppUtils;
import com.draretra.common.RandomString;

import java.util.ArrayList;
import java.util.HashMap;

public class AdsOptionActivity extends Activity
{		
	/**
	 * Request codes handed to the launch calls; onButtonPurchase also uses them to choose the
	 * subscription flow or the one-time flow.
	 */
	private static int requestPermanent = 4097;
	private static int requestOneYear = 4098;
		
	private View progressBar = null;
	private TextView statusText = null;
	private TextView notesText = null;
	private RadioGroup purchaseGroup = null;
	private View subscriptionNote = null;
	private RadioButton oneYearButton = null;
	private RadioButton permanentButton = null;
	
	private BillingHelper billingHelper = null;
	/**
	 * True only after BillingHelper setup reported success; updateStatus and onButtonPurchase stop
	 * early while it is false.
	 */
	private boolean iabReady;
	private boolean busy;
	private Inventory inventory;
	/**
	 * Filled by loadSkus; its values are the SKUs sent to the inventory query and its keys are
	 * checked for owned purchases.
	 */
	private HashMap<String, String> skus;
		
	private PremiumStatus adStatus;
	
	private void showToast(String message)
	{
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}
	
	/**
	 * Keeps the progress bar and the busy flag together, so showing the bar also makes isBusy
	 * refuse purchase taps.
	 */
	private void showProgress(boolean show)
	{
		busy = show;
		
		if (busy)
		{
			progressBar.setVisibility(View.VISIBLE);
			busy = true;
		}
		else
		{
			progressBar.setVisibility(View.GONE);
			busy = false;
		}
	}
	
	private void loadSkus()
	{
		String skuStr = NativeLib.a(643);
		skus = AppUtils.parseMap(skuStr);
	}
	
	private boolean isBusy(boolean toast)
	{
		if (toast && busy)
			Toast.makeText(this, getString(R.string.busy_prompt), Toast.LENGTH_SHORT).show();
		
		return busy;
	}
	
	private void queryPurchases()
	{
		// Both outcomes end with showProgress(false), so busy is released whether or not the query
		// worked; a failure leaves inventory null and updateStatus reports the inventory as
		// unavailable.
		BillingHelper.PurchaseListener listener = new BillingHelper.PurchaseListener()
		{
			public void onInventoryLoaded(BillingResult result, Inventory inv)
			{
				if (result.isFailure())
				{
					inventory = null;
					updateStatus();
					showProgress(false);
				}
				else
				{
					inventory = inv;
					updateStatus();
					showProgress(false);
				}
			}
		};
		
		// After onStop or onDestroy the helper is null, so no query is made and only the progress
		// bar is hidden.
		if (billingHelper == null)
		{
			showProgress(false);
		}
		else
		{
			billingHelper.queryInventoryAsync(true, new ArrayList<String>(this.skus.values()), listener);
		}
	}
	
	private void logAdStatus()
	{
		FlurryAgent.logEvent(AnalyticsLogger.statusPrefix + adStatus.getCode());
	}
	
	/**
	 * Checks run in order: billing not ready, then no inventory, then owned purchases. When the
	 * inventory loaded, both radio buttons first get their store price followed by a label.
	 */
	private void updateStatus()
	{
		if (!iabReady)
		{
			adStatus = PremiumStatus.IabNotAvailable;
			statusText.setText(R.string.could_not_get_ads_status);
			notesText.setVisibility(View.GONE);
			logAdStatus();
			return;
		}
		
		if (inventory != null)
		{
			String oneYearStr = inventory.getSkuDetails(NativeLib.a(641)).getPrice();
			oneYearStr += " : " + getString(R.string.purchase_one_year_subscribe);
			oneYearButton.setText(oneYearStr);
			String permanentStr = inventory.getSkuDetails(NativeLib.a(642)).getPrice();
			permanentStr += " : " + getString(R.string.purchase_permanently);
			permanentButton.setText(permanentStr);
			
			boolean hasAny = false;
			
			for (String sku : skus.keySet())
			{
				Purchase p = inventory.getPurchase(sku);
				
				if (p != null)
				{
					hasAny = true;
					break;
				}
			}
			
			if (hasAny)
			{
				// A one-year subscription takes precedence over a permanent purchase; the status
				// line ends with the subscription's purchase date.
				if (inventory.hasPurchase(NativeLib.a(641)))
				{
					long timeMs = inventory.getPurchase(NativeLib.a(641)).getPurchaseTime();
		            String date = AppUtils.formatDate(timeMs);
		            adStatus = PremiumStatus.PremiumOneYear;
		            statusText.setText(getString(R.string.remove_ads_one_year) + " " + date);
		            notesText.setVisibility(View.GONE);
				}
		        else if (inventory.hasPurchase(NativeLib.a(642)))
		        {
		        	adStatus = PremiumStatus.PremiumPermanent;		        	
		            statusText.setText(R.string.remove_ads_permanent);
		            notesText.setVisibility(View.GONE);
		        }
		        else
		        {
		        	// Owning some other SKU still counts as premium; each owned product is listed
		        	// by title, minus a bracketed edit-photo title, plus price, e.g. if that
		        	// resource read Editor, "Warm (Editor)" at 0.99 shows as "Warm (0.99)".
		        	adStatus = PremiumStatus.PremiumVipFilterBuyer;
		        	
		        	String result = getString(R.string.remove_ads_permanent);
		        	
		        	String textFilter = " (" + getString(R.string.title_activity_edit_photo) + ")";
		        	
		        	for (String sku : skus.keySet())
		        	{
		        		Purchase p = inventory.getPurchase(sku);
		        		
		        		if (p != null)
		        		{
		        			String theSku = p.getSku();
		        			SkuDetails dets = inventory.getSkuDetails(theSku);
		        			String title = dets.getTitle();
		        			title = title.replace(textFilter, "");
		        			title += " (" + dets.getPrice() + ")";
							result += "\n" + title;
						}
					}
		        	
		        	statusText.setText(result);
		        	notesText.setVisibility(View.VISIBLE);
		        }
				
				logAdStatus();
			}
			else
	        {
				adStatus = PremiumStatus.FreeUser;
	            statusText.setText(R.string.free_user);
	            notesText.setVisibility(View.GONE);
	            logAdStatus();
	        }
		}
		else
		{
			adStatus = PremiumStatus.InventoryNotAvailable;
			statusText.setText(R.string.could_not_get_ads_status);
			notesText.setVisibility(View.GONE);
			logAdStatus();
		}
	}
	
	/**
	 * Only these three states count; Unset, the free state and the failure states do not.
	 */
	private boolean isPremium()
	{
		return (adStatus == PremiumStatus.PremiumPermanent
				|| adStatus == PremiumStatus.PremiumOneYear
				|| adStatus == PremiumStatus.PremiumVipFilterBuyer);
	}
	
	/**
	 * Progress is shown before setup so purchase taps are refused until setup and the first query
	 * end.
	 */
	protected void initBilling()
	{
		showProgress(true);
		
		loadSkus();
		billingHelper = new BillingHelper(AdsOptionActivity.this, NativeLib.a(640));
		billingHelper.startSetup(new BillingHelper.SetupListener()
		{			
			public void onSetupFinished(BillingResult result)
			{
				// On success busy stays set through the inventory query; on failure iabReady is
				// false, so updateStatus reports billing as unavailable.
				showProgress(true);
				
				if (!result.isSuccess())
				{
					iabReady = false;
					inventory = null;
					updateStatus();
					showProgress(false);
				}
				else
				{
					iabReady = true;
					queryPurchases();
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onButtonBack(View v)
	{
		super.onBackPressed();
	}
	
	public void onButtonPurchase(View v)
	{
		String sku;
		int requestCode;
		
		if (!iabReady)
		{
			showToast(getString(R.string.IAB_error));
			return;
		}
		
		if (inventory == null)
		{
			showToast(getString(R.string.could_not_get_ads_status));
			return;
		}
		
		// Together with the two checks above, a purchase starts only when the inventory loaded and
		// no premium purchase was found.
		if (isPremium())
		{
			showToast(getString(R.string.already_remove_ads));
			return;
		}
		
		if (isBusy(true))
			return;
		
		// Set before the switch; the default branch clears it again because no flow is started.
		busy = true;
		
		switch(purchaseGroup.getCheckedRadioButtonId())
		{
		case R.id.radioPurchaseOneYear:
			sku = NativeLib.a(641);
			requestCode = requestOneYear;
			break;
			
		case R.id.radioPurchasePermanent:
			sku = NativeLib.a(642);
			requestCode = requestPermanent;
			break;
			
		default:
			showToast(getString(R.string.could_not_purchase));
			busy = false;
			return;
		}
		
		// The payload goes both to the store flow and to PurchaseCallback, which compares it with
		// the payload on the returned purchase.
		String payload = RandomString.generate(41);
		FlurryAgent.logEvent(sku);
		
		if (requestCode == requestOneYear)
			this.billingHelper.launchSubscriptionPurchase(this, sku, requestCode, new PurchaseCallback(payload, sku), payload);
		else if (requestCode == requestPermanent)
			this.billingHelper.launchPurchaseFlow(this, sku, requestCode, new PurchaseCallback(payload, sku), payload);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ads_option);
		
		FlurryAgent.logEvent("init : AdsOptionActivity");
		
		progressBar = this.findViewById(R.id.progressBarAdsStatus);		
		statusText = (TextView) findViewById(R.id.textMyAdsStatus);
		notesText = (TextView) findViewById(R.id.textVIPfilterBuyerNotes);
		subscriptionNote = findViewById(R.id.layoutSubscriptionNote);
		purchaseGroup = (RadioGroup) findViewById(R.id.radioAdsGroup);
		// The subscription note is visible only while the one-year option is checked.
		purchaseGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{						
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				if (checkedId == R.id.radioPurchaseOneYear)
				{
					subscriptionNote.setVisibility(View.VISIBLE);					
				}
				else
				{
					subscriptionNote.setVisibility(View.GONE);
				}
			}
		});
		
		oneYearButton = (RadioButton) findViewById(R.id.radioPurchaseOneYear);
		permanentButton = (RadioButton) findViewById(R.id.radioPurchasePermanent);
				
		iabReady = false;
		inventory = null;
		adStatus = PremiumStatus.Unset;		
		initBilling();
	}
	
	@Override
	protected void onDestroy()
	{
		if (billingHelper != null)
			billingHelper.dispose();
		
		billingHelper = null;
		
		super.onDestroy();
	}
	
	@Override
	protected void onStop()
	{
		// The helper is disposed and nulled here as well as in onDestroy, and finish closes the
		// screen, so leaving it ends billing for this screen.
		super.onStop();
		
		if (billingHelper != null)
			billingHelper.dispose();
		
		billingHelper = null;
		
		finish();
	}
	
	/**
	 * Remembers the SKU and payload of one launch so the result can be matched to it.
	 */
	private class PurchaseCallback implements BillingHelper.OnPurchaseFinishedListener
	{
		private String payload;
		private String sku;
		
		public PurchaseCallback(String payload, String sku)
		{
			this.payload = payload;
			this.sku = sku;
		}

		public void onPurchaseFinished(BillingResult result, Purchase purchase)
		{			
			FlurryAgent.logEvent(result.getMessage());	
			
			// A failed result only releases busy; the status is not reloaded.
			if (result.isFailure())
			{
				showProgress(false);
				return;
			}
			
			// Only a purchase with the launched SKU and the same payload triggers a reload,
			// keeping progress shown until queryPurchases finishes; anything else just releases
			// busy.
			if (purchase.getSku().equals(sku) && payload.equals(purchase.getPayload()))
			{				
				showProgress(true);
				queryPurchases();
			}
			else
			{
				showProgress(false);
			}
		}			
	}
}
