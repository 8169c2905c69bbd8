/*
 * Builds a cancelable, dimmed dialog from the premium_dialog layout with a close button and a
 * purchase button. The constructor inflates the view and configures the window. setSkuDetails
 * stores product details and writes their price into the purchase button label. Callers reach that
 * button through getPurchaseBtn to attach the purchase action, since this class handles only the
 * close button.
 */
package com.bratenix;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;

public class PremiumDialog implements View.OnClickListener {

    private Context context;
    private View dialogView;
    private TextView purchaseBtn;

    private Dialog dialog;

    private SkuDetails skuDetails;

    PremiumDialog(Context context) {
        this.context = context;

        // get layout inflater
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        // inflate dialog view from xml
        dialogView = layoutInflater.inflate(R.layout.premium_dialog, null);

        // purchase btn
        purchaseBtn = dialogView.findViewById(R.id.purchaseBtn);

        // create dialog
        dialog = new Dialog(context, R.style.DialogTheme);
        dialog.setCancelable(true);
        // Window attributes are set before the content: a custom open and close animation, a
        // transparent background, and 70% dimming, which takes effect through FLAG_DIM_BEHIND.
        dialog.getWindow().getAttributes().windowAnimations = R.style.PremiumDialogAnimation;
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().dimAmount = 0.7f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // set view
        dialog.setContentView(dialogView);

        // get close btn
        ImageView closeBtn = dialogView.findViewById(R.id.closeBtn);

        // set on click listener
        closeBtn.setOnClickListener(this);
    }

    public View getDialogView() {
        return dialogView;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    /**
     * skuDetails must be non-null here; getSkuDetails returns null until this is called.
     */
    void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;

        // The price string is passed as the format argument of purchase_btn_txt.
        purchaseBtn.setText(
                context.getString(R.string.purchase_btn_txt, skuDetails.getPrice()));
    }

    TextView getPurchaseBtn() {
        return purchaseBtn;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        // Only the close button is registered with this listener; other ids fall through with no
        // action.
        switch (view.getId()) {
            case R.id.closeBtn:
                dismiss();
                break;

        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
