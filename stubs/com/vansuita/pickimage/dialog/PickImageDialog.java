// Stand-in for PickImage (not served by Maven Central): a dialog with a gallery and a camera
// choice. Each asks the system for an image and hands the Uri it returns to the listener.
package com.vansuita.pickimage.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.listeners.IPickResult;

public class PickImageDialog extends DialogFragment {

    private static final int PICK_REQUEST = 1;

    private PickSetup setup;
    private IPickResult listener;

    public static PickImageDialog build(PickSetup setup, IPickResult listener) {
        PickImageDialog dialog = new PickImageDialog();
        dialog.setup = setup;
        dialog.listener = listener;
        return dialog;
    }

    public PickImageDialog show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), "PickImageDialog");
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setOrientation(setup.getButtonOrientation());
        buttons.addView(choice("Gallery", setup.getGalleryIcon(), new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")));
        buttons.addView(choice("Camera", setup.getCameraIcon(), new Intent(MediaStore.ACTION_IMAGE_CAPTURE)));
        return buttons;
    }

    private Button choice(String text, int icon, final Intent intent) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(intent, PICK_REQUEST);
            }
        });
        return button;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A failed pick reaches no listener here; the library still hands it over, as a PickResult
        // whose error is set.
        if (requestCode == PICK_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            listener.onPickResult(new PickResult(data.getData()));
            dismiss();
        }
    }
}
