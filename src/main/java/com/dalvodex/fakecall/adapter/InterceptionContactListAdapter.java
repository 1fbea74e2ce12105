/*
 * Shows contacts in a RecyclerView list where the user picks entries, with a search filter that
 * narrows the list and highlights matches. setContactList fills both the full list and the shown
 * list. filterContact replaces the shown list with a subset and remembers the key, which setData
 * uses for highlighting. Each view holder's click handler adds or removes the bean at its bound
 * position in the selected list and reports the count to a SelectCountListener, which also decides
 * whether only one pick is kept. Call setContactList before filtering, because filterContact does
 * nothing while the full list is null.
 */
package com.dalvodex.fakecall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvodex.fakecall.R;
import com.dalvodex.fakecall.bean.ContactInfoBean;
import com.dalvodex.fakecall.utils.AsyncImageTask;
import com.dalvodex.fakecall.utils.LogUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class InterceptionContactListAdapter extends RecyclerView.Adapter<InterceptionContactListAdapter.ContactListViewHolder> {
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Full contact list, with phone numbers already stripped of whitespace; it is null until
     * setContactList runs.
     */
    private List<ContactInfoBean> mContactList;
    /**
     * The list the RecyclerView shows and that clicks index into. It is either the same object as
     * mContactList or a filtered copy.
     */
    private List<ContactInfoBean> mFilterList;
    /**
     * Selected beans in click order. contains and remove rely on ContactInfoBean's equality, and
     * selections survive filtering because this list is never rebuilt from the filter.
     */
    private ArrayList<ContactInfoBean> mSelectedList = new ArrayList<>();
    /**
     * Last search key, which setData reads to decide what to highlight; an empty or null key means
     * no highlight.
     */
    private String mFilterKey;
    private SelectCountListener mCountListener;
    /**
     * Color for the highlighted part of a matched name or number.
     */
    private int mColorBlue;
    private static int contactBgColor ;

    public InterceptionContactListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mColorBlue = ContextCompat.getColor(context, R.color.C2_H1);
        contactBgColor = context.getResources().getColor(R.color.colorOffWhite);
    }

    /**
     * Copies the given list into a new one and resets the shown list to it, so an earlier filter
     * result is dropped; the filter key itself is not cleared.
     */
    public void setContactList(List<ContactInfoBean> contactList) {
        try {
            mContactList = new ArrayList<>();
            //格式化手机号，去除空白符
            for (int i = 0; i < contactList.size(); i++) {
                ContactInfoBean info = contactList.get(i);
                // Edits each bean in place, so the caller's objects also lose their spaces; for
                // example "555 0100" becomes "5550100". A null number throws, the catch logs it,
                // and the shown list keeps its earlier value.
                info.phoneNum = info.phoneNum.replaceAll("\\s","");
                mContactList.add(info);
            }
            mFilterList = mContactList;
            notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Returns the adapter's own list rather than a copy, so callers see later clicks, and any
     * changes they make alter the selection.
     */
    public List<ContactInfoBean> getSelectedList() {
        return mSelectedList;
    }

    @Override
    public int getItemCount() {
        return mFilterList != null ? mFilterList.size() : 0;
    }


    /**
     * Rebuilds the shown list from the full list on every call, so successive keys do not narrow
     * it step by step; an empty or null key shows every contact again.
     */
    public void filterContact(String key) {
        if (mContactList == null) {
            return;
        }
        mFilterKey = key;
        if (TextUtils.isEmpty(key)) {
            mFilterList = mContactList;
        } else {
            ArrayList<ContactInfoBean> filterList = new ArrayList<>();
            for (int i = 0; i < mContactList.size(); i++) {
                ContactInfoBean bean = mContactList.get(i);
                LogUtil.d("muqi","bean.phoneNum:"+bean.phoneNum);
                // The number match is a case-sensitive substring test, while the name match
                // ignores case and whitespace. For example, key "nb" matches the name "Ann Bo"
                // because "annbo" contains it.
                if (bean.phoneNum.replaceAll("\\s","").indexOf(key) != -1 || bean.displayName.replaceAll("\\s","").toLowerCase().indexOf(key.toLowerCase()) != -1) {
                    filterList.add(bean);
                }
            }
            mFilterList = filterList;
        }
        notifyDataSetChanged();
    }

    @Override
    public ContactListViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_interception_from_contact, parent,false);
        return new ContactListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ContactListViewHolder holder, int position) {
        holder.setData(position);
    }

    /**
     * Empties the full and selected lists without notifying the view. When no filter is active the
     * shown list is the same object, so the item count drops to zero; a filtered shown list keeps
     * its items.
     */
    public void destroy(){
        if (mContactList != null) {
            mContactList.clear();
        }

        if(mSelectedList != null){
            mSelectedList.clear();
        }

    }
    public class ContactListViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView mHeadImg;
        public TextView mNameTv;
        public TextView mPhoneNumberTv;
        public CheckBox mCheckBox;
        public View.OnClickListener mListener;
        /**
         * Position in mFilterList last bound by setData; the click listener uses it to find its
         * bean.
         */
        private int mPosition;

        public ContactListViewHolder(View itemView) {
            super(itemView);
            mHeadImg = (CircleImageView) itemView.findViewById(R.id.contact_item_head);
            mNameTv = (TextView) itemView.findViewById(R.id.contact_item_title);
            mPhoneNumberTv = (TextView) itemView.findViewById(R.id.contact_item_phone);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.contact_item_check);
            mListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the bean up by bound position in the current shown list, which relies
                    // on each list swap calling notifyDataSetChanged so rows are rebound.
                    ContactInfoBean infoBean = mFilterList.get(mPosition);
                    //如果是单选模式 并且已经有一个被选中了
                    if (mCountListener != null && mCountListener.isSingSelectMode() && mSelectedList.size() > 0) {
                        // In single-select mode the earlier pick is dropped and its row is rebound
                        // at its index in the list shown now, which a filter change may have moved.
                        int positon = mFilterList.indexOf(mSelectedList.get(0));
                        mSelectedList.clear();
                        notifyItemChanged(positon);
                    }
                    // In single-select mode the selection was just cleared, so clicking the row
                    // that was already selected selects it again instead of unchecking it.
                    // Clicking any other row leaves exactly one pick.
                    if (mSelectedList.contains(infoBean)) {
                        mCheckBox.setChecked(false);
                        mSelectedList.remove(infoBean);
                    } else {
                        // Records on the bean its position in the shown list at the moment it was
                        // selected.
                        infoBean.positon = mPosition;
                        mCheckBox.setChecked(true);
                        mSelectedList.add(infoBean);
                    }
                    if (mCountListener != null) {
                        // Reported after every click, including single-select swaps where the size
                        // stays at 1.
                        mCountListener.onSelectCountChange(mSelectedList.size());
                    }
                }
            };
            itemView.setOnClickListener(mListener);
        }

        /**
         * Binds the bean at this position in the shown list: the texts with an optional highlight,
         * the avatar, and the checkbox state taken from mSelectedList.
         */
        public void setData(int position) {
            ContactInfoBean contactBean = mFilterList.get(position);
            if (contactBean != null) {
                final String curPhoneNumber = contactBean.phoneNum;
                mPosition = position;
                // The name is tried first; the number is highlighted only when the key is not
                // found in the name.
                if (!TextUtils.isEmpty(mFilterKey)) {
                    //如果搜索的是姓名
                    int startIndex = contactBean.displayName.toLowerCase().indexOf(mFilterKey.toLowerCase());
                    if (startIndex != -1) {
                        SpannableStringBuilder nameStyle = new SpannableStringBuilder(contactBean.displayName);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(mColorBlue);
                        // The span covers the key's length from its first match. For example, the
                        // name "Anna" with key "nn" colors characters 1 up to 3, end exclusive.
                        nameStyle.setSpan(colorSpan, startIndex, startIndex + mFilterKey.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        mNameTv.setText(nameStyle);
                        mPhoneNumberTv.setText(curPhoneNumber);
                    } else {
                        //搜索的是phone number
                        mNameTv.setText(contactBean.displayName);
                        // Searches the stored number, which setContactList has already stripped of
                        // whitespace.
                        startIndex = curPhoneNumber.indexOf(mFilterKey);
                        if (startIndex != -1) {
                            SpannableStringBuilder phonenumberStyle = new SpannableStringBuilder(curPhoneNumber);
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(mColorBlue);
                            phonenumberStyle.setSpan(colorSpan, startIndex, startIndex + mFilterKey.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            mPhoneNumberTv.setText(phonenumberStyle);
                        } else {
                            mPhoneNumberTv.setText(curPhoneNumber);
                        }
                    }
                } else {
                    mNameTv.setText(contactBean.displayName);
                    mPhoneNumberTv.setText(curPhoneNumber);
                }
                // A placeholder icon is shown as soon as loading starts.
                AsyncImageTask.loadImage(mHeadImg, null, curPhoneNumber, new AsyncImageTask.ImageCallBack() {

                    @Override
                    public void onStartLoadImg(ImageView v, String phone) {
                        v.setImageResource(R.drawable.ic_fakecall_contact);
                    }

                    @Override
                    public void onCompleteLoadImg(ImageView v, String phone, Bitmap bt) {

                        // The bitmap is applied only if the callback's phone equals the number
                        // captured for this bind and the bitmap is not null; that number is then
                        // stored as the view's tag.
                        if (!TextUtils.isEmpty(curPhoneNumber) && curPhoneNumber.equals(phone)) {
                            if (bt != null) {
                                v.setImageBitmap(bt);
                                v.setTag(phone);
                            }
                        }
                    }
                });
                // The checkbox is set on every bind because holders are reused for other rows.
                if (mSelectedList.contains(contactBean)) {
                    mCheckBox.setChecked(true);
                } else {
                    mCheckBox.setChecked(false);
                }
            }
        }
    }

    /**
     * Without a listener the adapter allows multiple selections and reports no counts.
     */
    public void setSelectedListener(SelectCountListener listener) {
        mCountListener = listener;
    }

    /**
     * isSingSelectMode is read on each click, so the mode can change while the list is shown.
     */
    public interface SelectCountListener {
        boolean isSingSelectMode();

        void onSelectCountChange(int size);
    }

}
