/*
 * Promo dialog with a close icon and a button that opens KugouMusicActivity. Views are created in
 * onCreate, which the framework runs on the first show, so they do not exist before then. The
 * button reads the redirect URL of the application's current device, passes it with the "kugou"
 * type in the intent, starts the activity from the stored context and then dismisses the dialog.
 */
package com.talletia.ai.speak.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.main.activity.KugouMusicActivity;

/*
* 作用：酷狗音乐详情弹窗
* */
public class KugouDialog extends Dialog{

    private ImageView mimgClose;
    private Button mbtnGetCard;
    private Context mContext;


    public KugouDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_kugou);
        initWidget();
    }

    private void initWidget(){
        mimgClose = (ImageView)findViewById(R.id.img_kugou_close);
        mimgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mbtnGetCard = (Button)findViewById(R.id.btn_get_kugou_card);
        mbtnGetCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on each click rather than at construction, so it follows whichever device
                // is current when the button is pressed.
                String url = MyApplication.getInstance().getCurrentDevice().getRedirect_url();
                Intent intent = new Intent(mContext, KugouMusicActivity.class);
                intent.putExtra("type","kugou");
                intent.putExtra("url",url);
                mContext.startActivity(intent);
                dismiss();
            }
        });
    }
    
}
