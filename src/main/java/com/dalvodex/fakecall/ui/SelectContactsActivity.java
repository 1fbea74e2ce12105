/*
 * Single-contact picker built on PhoneNumberInfoSelectListActivity. launch opens it for result
 * with the contact list type, and the confirm button returns the first selected contact's number
 * and name as extras. parseSelectContacts reads those extras back in the caller's
 * onActivityResult.
 */
package com.dalvodex.fakecall.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dalvodex.fakecall.R;
import com.dalvodex.fakecall.bean.ContactInfoBean;
import com.dalvodex.fakecall.utils.LogUtil;

import java.util.List;

public class SelectContactsActivity extends PhoneNumberInfoSelectListActivity {

    /**
     * Extra keys written by onClick and read by parseSelectContacts, so the two must stay in step.
     */
    public static final String NUMBER_PARAM = "number_param";
    public static final String TITLE_PARAM = "title_param";

    public static void launch(Activity activity, int requestCode){
        Intent intent =  new Intent(activity,SelectContactsActivity.class);
        // This type makes the base class load contacts and add the search menu.
        intent.putExtra(TYPE_KEY,CONTACT_LIST);
        activity.startActivityForResult(intent,requestCode);
    }

    public static String[] parseSelectContacts(int resultCode, Intent data){
        // Index 0 holds the number and index 1 the title; both stay null when the result is not
        // RESULT_OK or data is null, so callers must check for null.
        String[] result = new String[2];
        if(Activity.RESULT_OK == resultCode && data != null){
            String number = data.getStringExtra(NUMBER_PARAM);
            String title = data.getStringExtra(TITLE_PARAM);
            result[0]=number;
            result[1]=title;
        }
        LogUtil.v("SelectContacts","parseSelectContacts title "+ result[1]
                +" number "+ result[0] + " resultCode " + resultCode);
        return result;
    }

    /**
     * The base class returns false.
     */
    public boolean isSingSelectMode() {
        return true;
    }

    @Override
    public void onClick(View v) {
    switch (v.getId()){
        case R.id.btn_confirm:

            List<ContactInfoBean> list =   mAdapter.getSelectedList();

            // With no selection nothing happens and the screen stays open; with several selected,
            // only the first one is returned.
            if(list != null && list .size() > 0){
                ContactInfoBean contactInfoBean = list.get(0);
                Intent intent=new Intent();
                intent.putExtra(NUMBER_PARAM,contactInfoBean.phoneNum);
                intent.putExtra(TITLE_PARAM,contactInfoBean.displayName);
                // setResult must come before finish so the caller receives RESULT_OK with these
                // extras.
                setResult(RESULT_OK,intent);
                LogUtil.v("SelectContactsActivity"," phoneNum "
                        + contactInfoBean.phoneNum  + " displayName " + contactInfoBean.displayName);
                finish();
            }


            break;
        default:
            break;

    }
    }
}
