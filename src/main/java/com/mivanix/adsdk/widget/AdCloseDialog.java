/*
 * A dialog that offers two choices, close and keep, and forwards the tapped choice to a
 * ClickListenerInterface. The content and the window width are set in onCreate, based on the
 * current screen orientation.
 */
package com.mivanix.adsdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.mivanix.adsdk.R;

/**
 * 信息流广告点击关闭按钮时弹出的dialog
 * 选择放弃，或者继续观看
 */
public class AdCloseDialog extends Dialog {
    private Context context;
    private ClickListenerInterface clickListenerInterface;

    /**
     * requestWindowFeature has to run before any content is set, which is why it sits here rather
     * than in init, since setContentView runs later in onCreate.
     */
    public AdCloseDialog(Context context) {
        super(context, R.style.colse_dialog);
        this.context=context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

    }

    /**
     * The width is a share of the screen width: a 1080-pixel portrait screen gives 864, and a
     * 2340-pixel landscape screen gives 936. An undefined orientation leaves the window's default
     * width.
     */
    public void init(){
        View view= LayoutInflater.from(context).inflate(R.layout.layout_adclose_dialog,null);
        LinearLayout close_layout=(LinearLayout)view.findViewById(R.id.ll_close);
        LinearLayout keep_layout=(LinearLayout)view.findViewById(R.id.ll_keep);
        setContentView(view);
        view.setBackground(context.getResources().getDrawable(R.drawable.shape_closedialog_bg));
        //点击按钮
        close_layout.setOnClickListener(new clickListener());
        keep_layout.setOnClickListener(new clickListener());
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸

        int oritation = context.getResources().getConfiguration().orientation;
        if (oritation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            lp.width = (int) (d.widthPixels * 0.4);
        } else if (oritation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            lp.width = (int) (d.widthPixels * 0.8);
        }
        dialogWindow.setAttributes(lp);
        // Tapping outside the dialog does not dismiss it, so the user has to pick one of the two
        // choices.
        this.setCanceledOnTouchOutside(false);
    }
    /**
     * Must be set before the dialog is shown, because clickListener calls it without a null check.
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * Each button gets its own instance, and the action is chosen by the clicked view's id.
     */
    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ll_close) {
                //点击了关闭
                clickListenerInterface.doColse();
            }
            if (id == R.id.ll_keep) {
                //点击了保留
                clickListenerInterface.doKeep();
            }
        }

    }

    public interface ClickListenerInterface {
        public void doColse();
        public void doKeep();

    }


}
