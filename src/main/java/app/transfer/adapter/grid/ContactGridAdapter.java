/*
 * Shows contacts in a grid under sticky letter headers and lets each item toggle its membership in
 * the shared selection set held by AllDataManager. bindItem fills in the name, up to two formatted
 * phone numbers, and a Base64 portrait or the default icon. It also wires the check view, which is
 * hidden while ListenerRegistry reports a connection. Headers are keyed by the character code of
 * each contact's letter, and getPositionForLetter maps an index letter to the first matching row.
 * After each toggle the whole list is rebound, and the optional SelectionListener is told whether
 * all, none or only some items are selected.
 */
package app.transfer.adapter.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import app.cache.ListenerRegistry;
import app.file.util.ContactUtil;
import app.transfer.fragment.ContactItemDelegate;
import app.transfer.fragment.listener.SelectionListener;

import com.airmore.R;
import com.pelnemex.airmorenew.adapter.BaseDataAdapter;
import com.pelnemex.airmorenew.update.AllDataManager;
import com.pelnemex.transfer.function.db.bean.ContactInfo;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ContactGridAdapter extends BaseDataAdapter<ContactInfo, ContactItemDelegate> implements StickyListHeadersAdapter {

    private final String tag = ContactGridAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    SelectionListener selectionListener;

    public ContactGridAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    class HeaderHolder {
        TextView label;
    }

    @Override
    protected Class<ContactItemDelegate> getPresenterClass() {
        return ContactItemDelegate.class;
    }

    @Override
    protected void bindItem(int position, final ContactItemDelegate holder) {
        holder.videoView.getWidth();
        final ContactInfo contact = (ContactInfo) getItem(position);
        if (contact != null) {
            String disp = ContactUtil.getDisplayName(contact);
            holder.setName(disp);
            // Both fields are cleared first because row views are reused; otherwise a contact with
            // one number would keep the previous row's second number.
            holder.timeView.setText("");
            holder.sizeView.setText("");
            if (contact.getPhoneList().size() > 0) {
                String phone = contact.getPhoneList().get(0).getPhoneNumber();
                holder.timeView.setText(ContactUtil.formatPhoneNumber(phone));
            }
            if (contact.getPhoneList().size() > 1) {
                String phone = contact.getPhoneList().get(1).getPhoneNumber();
                holder.sizeView.setText(ContactUtil.formatPhoneNumber(phone));
            }

            Bitmap bitmap = null;
            if (contact.getmPortrait() != null) {
                byte[] bytes = Base64.decode(contact.getmPortrait(), Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }

            // BitmapFactory returns null when the bytes are not a decodable image, and that case
            // falls back to the default icon.
            if (bitmap != null) {
                holder.videoView.setImageBitmap(bitmap);
            } else {
                holder.showDefaultIcon();
            }

            if (ListenerRegistry.getInstance().isConnected()) {
                holder.checkView.setVisibility(View.INVISIBLE);
            } else {
                holder.checkView.setVisibility(View.VISIBLE);
            }
            holder.checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.clearAnimation();
                    // The new state is taken from the shared set, not from the view, so a tap
                    // always flips the contact's actual membership.
                    holder.checkView.setSelected(!AllDataManager.getInstance().getSelectedFiles().contains(contact));
                    v.clearAnimation();
                    v.startAnimation(createSelectAnimation());
                    if (holder.checkView.isSelected()) {
                        AllDataManager.getInstance().selectionCount = 11;
                        AllDataManager.getInstance().getSelectedFiles().add(contact);
                    } else {
                        AllDataManager.getInstance().getSelectedFiles().remove(contact);
                    }
                    notifyDataSetChanged();

                    if (selectionListener != null) {
                        // All-selected is a plain size match; for example, 5 contacts with 5
                        // selected entries counts as all selected.
                        if (AllDataManager.getInstance().getSelectedFiles().size() == getItems().size()) {
                            selectionListener.onAllSelected();
                        } else {
                            // With an empty selection, onNoneSelected is called and then
                            // onNotAllSelected is called too.
                            if (AllDataManager.getInstance().getSelectedFiles().size() == 0) {
                                selectionListener.onNoneSelected();
                            }
                            selectionListener.onNotAllSelected();
                        }
                    }
                }
            });
            // This is set on every bind so a reused view shows this contact's membership rather
            // than the previous contact's.
            holder.checkView.setSelected(AllDataManager.getInstance().getSelectedFiles().contains(contact));
        }
    }

    private AnimationSet createSelectAnimation() {

        AnimationSet as = new AnimationSet(false);

        // Grows from 40% to full size about the view's centre (pivot type 1 is relative to self),
        // and the overshoot briefly takes it past full size.
        ScaleAnimation sa = new ScaleAnimation(0.4f, 1.0f, 0.4f, 1.0f, 1, 0.5f, 1, 0.5f);
        sa.setDuration(500);
        // No fill after, so the view ends at its normal scale and opacity once the animation
        // finishes.
        sa.setFillAfter(false);
        sa.setInterpolator(new OvershootInterpolator());

        AlphaAnimation aa = new AlphaAnimation(0.4f, 1.0f);
        aa.setDuration(500);
        aa.setFillAfter(false);
        aa.setInterpolator(new LinearInterpolator());

        as.addAnimation(sa);
        as.addAnimation(aa);

        return as;
    }

    @Override
    public View getHeaderView(int position, View view, ViewGroup viewGroup) {
        HeaderHolder holder;
        // A new header view is inflated only when none is recycled, and the holder saves repeated
        // findViewById calls.
        if (view == null) {
            holder = new HeaderHolder();
            view = inflater.inflate(R.layout.grid_header, viewGroup, false);
            holder.label = (TextView) view.findViewById(R.id.group_header);
            view.setTag(holder);
        } else {
            holder = (HeaderHolder) view.getTag();
        }
        //set header text as first char in name
        String headerText = getItems().get(position).getLetter();
        holder.label.setText(headerText);
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        Log.d(tag, "getHeaderId:" + getItems().get(position).getLetter() + "int:" + (int) getItems().get(position).getLetter().charAt(0));
        // The id is the code of the letter's first char; for example, "A" gives 65. Adjacent rows
        // whose letters start with the same char therefore share one header. The letter must be
        // non-null and non-empty here.
        return (int) getItems().get(position).getLetter().charAt(0);
    }

    /**
     * Linear scan comparing the upper-cased first char with letter, so passing 'B' (66) also finds
     * a row lettered "b"; it returns -1 when no row matches.
     */
    public int getPositionForLetter(int letter) {
        for (int i = 0; i < getCount(); i++) {
            if (getItems().get(i).getLetter().toUpperCase().charAt(0) == letter) {
                return i;
            }
        }
        return -1;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }
}
