/*
 * Builds a verification dialog that shows an image code from CodeUtils, an input field, a title
 * and confirm/cancel buttons. The nested Builder puts the title and content into a Bundle,
 * collects the two click listeners, creates the fragment and adds it through a
 * FragmentTransaction. When the view is created, the first code bitmap is drawn and the code
 * CodeUtils reports for it is kept in mCode. Tapping the image or calling refreshBitMap draws a
 * new one. getmEdit and getmCode then give a confirm listener the typed text and the current code.
 */
package com.cylanex.paysdk.dialog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanex.paysdk.base.XTBaseDialog;
import com.cylanex.paysdk.utils.CodeUtils;
import com.cylanex.paysdk.utils.LogUtils;

public class DeleteTrumpetVerificationDialog extends XTBaseDialog {

    private static final String TAG ="ConfirmDialog" ;
    private Context mContent ;
    private TextView tvTitle ;
    private TextView tvCancel ;
    private TextView tvSubmit ;
    private EditText xtEditCode ;
    private ImageView xtDialogDeleteImage ;

    private View.OnClickListener mCancleClick ;
    private View.OnClickListener mConfirmClick ;

    /**
     * Code text that CodeUtils reported right after the last bitmap it drew; it stays null until a
     * bitmap has been created.
     */
    private String mCode ;

    public DeleteTrumpetVerificationDialog() {
    }

    public DeleteTrumpetVerificationDialog(Context context) {
        this.mContent = context ;
    }

    public String getmCode() {
        return mCode;
    }

    /**
     * Reads the EditText bound in onCreateView, so it can only be called once the view exists.
     */
    public String getmEdit() {
        return xtEditCode.getText().toString() ;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless dialog whose theme is looked up by name through the base class.
        setStyle(STYLE_NO_FRAME, getStyle("XtTranslucentNoTitle"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.e(TAG, "onCreateView");
        View view = inflater.inflate(getLayout("xt_dialog_delete_verification"), container, false);
        tvTitle = (TextView) view.findViewById(getId("xt_tv_title"));
        tvCancel = (TextView) view.findViewById(getId("xt_tv_confirm_cancel"));
        tvSubmit = (TextView) view.findViewById(getId("xt_tv_confirm_submit"));
        xtEditCode =  view.findViewById(getId("xt_edit_code"));
        xtDialogDeleteImage = view.findViewById(getId("xt_dialog_delete_image"));


        // Tapping the image draws a fresh code; mCode is read after createBitmap so that it
        // matches the image now shown.
        xtDialogDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap result = CodeUtils.getInstance().createBitmap();
                xtDialogDeleteImage.setImageBitmap(result);
                mCode = CodeUtils.getInstance().getmCode();
            }
        });
        // Initial code image; if createBitmap returns null, the image and mCode are left
        // unchanged.
        Bitmap result = CodeUtils.getInstance().createBitmap();
        if (result !=null){
            xtDialogDeleteImage.setImageBitmap(result);
           mCode = CodeUtils.getInstance().getmCode();
        }

        // Arguments come from Builder.create; only the title is put on screen.
        Bundle bundle = this.getArguments();
        if (bundle!=null){
            CharSequence title = bundle.getCharSequence("title") ;
            CharSequence content = bundle.getCharSequence("content");
            tvTitle.setText(title);

        }
        // Both buttons only forward to the caller's listeners (a null listener makes the tap do
        // nothing); the dialog does not dismiss itself, so listeners must do it.
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mConfirmClick!=null){
                    mConfirmClick.onClick(v);
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCancleClick!=null){
                    mCancleClick.onClick(v);
                }
            }
        });
        // The back key and outside taps cannot cancel the dialog, leaving the two buttons as the
        // way out.
        setCancelable(false);
        return view;
    }

    @Override
    public void onStart() {
        // The size is scaled from the shorter screen side, e.g. 1280x720 landscape gives width
        // (int)(504*1.1)=554 and height 302, while 720x1280 portrait gives 504 by 302.
        Window dialogWindow = getDialog().getWindow();
        WindowManager windowManager = dialogWindow.getWindowManager();
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);

        if (size.x >= size.y){
            dialogWindow.getAttributes().width = (int)(0.7f * size.y * 1.1);
            dialogWindow.getAttributes().height = (int)(size.y * 0.42f);
        } else {
            dialogWindow.getAttributes().width = (int)(0.7f * size.x);
            dialogWindow.getAttributes().height = (int)(size.x * 0.420f);
        }
        dialogWindow.setGravity(Gravity.CENTER);
        // The attributes are edited in place before super.onStart, which shows the dialog.
        super.onStart();
    }

    /**
     * Same redraw as the image tap, for callers (e.g. after a wrong entry); it needs onCreateView
     * to have run so the image view is bound.
     */
    public void refreshBitMap() {
        Bitmap result = CodeUtils.getInstance().createBitmap();
        if (result !=null){
            xtDialogDeleteImage.setImageBitmap(result);
            mCode = CodeUtils.getInstance().getmCode();
        }
    }

    public void setmOnCancleListener(View.OnClickListener onCancle){
        this.mCancleClick = onCancle ;
    }
    public void setmOnConfirmListener(View.OnClickListener onConfirm){
        this.mConfirmClick = onConfirm ;
    }


    public static class Builder{
        private Bundle mmBundle ;
        private View.OnClickListener mmCancleClick ;
        private View.OnClickListener mmConfirmClick ;
        public Builder(){
            mmBundle = new Bundle() ;
        }
        public Builder setTtile(CharSequence title){
            mmBundle.putCharSequence("title",title);
            return this ;
        }

        public Builder setContent(CharSequence content){
            mmBundle.putCharSequence("content",content);
            return this;
        }
        public Builder setOnCancleListener(View.OnClickListener onCancle){
            this.mmCancleClick = onCancle ;
            return this;
        }
        public Builder setOnConfirmListener(View.OnClickListener onConfirm){
            this.mmConfirmClick = onConfirm ;
            return this ;
        }


        private DeleteTrumpetVerificationDialog create(Context context){
            DeleteTrumpetVerificationDialog fragment = new DeleteTrumpetVerificationDialog(context) ;
            fragment.setArguments(mmBundle);
            fragment.setmOnConfirmListener(mmConfirmClick);
            fragment.setmOnCancleListener(mmCancleClick);
            return fragment ;
        }

        /**
         * Returns null without a manager; otherwise it adds the fragment with no container under
         * tag TAG, and commitAllowingStateLoss avoids the exception a plain commit throws after
         * state is saved.
         */
        public DeleteTrumpetVerificationDialog show(Context context, FragmentManager fragmentManager){
            if (fragmentManager==null){
                LogUtils.e(TAG,"show error : fragment manager is null.");
                return null ;
            }
            final DeleteTrumpetVerificationDialog fragment =  create(context) ;
            LogUtils.d(TAG,"show ConfirmDialog");
            FragmentTransaction ft = fragmentManager.beginTransaction();

            ft.add(fragment,TAG);
            ft.show(fragment);
            ft.commitAllowingStateLoss();

            return fragment ;
        }
    }
}
