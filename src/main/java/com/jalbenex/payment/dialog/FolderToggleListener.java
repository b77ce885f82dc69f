/*
 * Shows or hides the pay dialog's collapsible section on each click. The arrow icon and the
 * pointOperator text change with it, and the visibility read is stored in the dialog's shared
 * folderVisibility field.
 */
package com.jalbenex.payment.dialog;

import android.content.Context;
import android.view.View;

import com.jalbenex.payment.device.ResourceUtils;

/**
 * Handles the folding and unfolding of the collapsible content in the pay dialog.
 */
final class FolderToggleListener implements View.OnClickListener {
    final WalletPayDialog dialog;
    private final Context context;

    FolderToggleListener(WalletPayDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    public void onClick(View view) {
        // Visibility is read from the view on every click rather than kept here, so the toggle
        // follows whatever state the view is actually in.
        dialog.folderVisibility = dialog.folderContent.getVisibility();
        if (dialog.folderVisibility == View.GONE) {
            dialog.folderContent.setVisibility(View.VISIBLE);
            dialog.folderImage.setBackgroundResource(ResourceUtils
                    .getDrawableId(context, "mol_unfolder"));
            dialog.pointOperator.setVisibility(View.VISIBLE);
        } else if (dialog.folderVisibility == View.VISIBLE) {
            dialog.folderContent.setVisibility(View.GONE);
            dialog.folderImage.setBackgroundResource(ResourceUtils
                    .getDrawableId(context, "mol_folder"));
            dialog.pointOperator.setVisibility(View.GONE);
        }
    }
}
