/*
 * Backs a member list view whose rows are grouped under first-letter headers. The constructor
 * gives each member an uppercase letter flag, or # when the first character of its spelling is not
 * A–Z. It then sorts the caller's list and keeps a copy in list, which every row reads. getView
 * uses the two section methods to place headers and dividers. Avatars arriving through
 * onBitmapCallback are saved to disk and cached, and then the list is redrawn.
 */
package app.easy.report.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.easy.report.R;
import app.easy.report.info.EnterpriseMember;
import app.easy.report.utils.AvatarUtil;
import app.easy.report.utils.CharacterParser;
import app.easy.report.utils.ImageUntil;
import app.easy.report.utils.PinyinComparatorEnterpriseMember;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TeamMemberAdapter extends BaseAdapter implements
        SectionIndexer, AvatarUtil.BitmapCallbacker {
    private LayoutInflater layoutInflater;
    private String leaderId;
    private Context context;
    private List<EnterpriseMember> list;
    public CharacterParser characterParser;
    public PinyinComparatorEnterpriseMember pinyinComparator;
    private HashMap<String, Bitmap> mCache = new HashMap<String, Bitmap>();
    List<EnterpriseMember> contacts = new ArrayList<>();
    Handler handler = new Handler();

    public TeamMemberAdapter(Context context, List<EnterpriseMember> list, String leaderId) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        // contacts aliases the caller's list, so the flag writes and the sort below change the
        // caller's objects and their order.
        this.contacts = list;
        this.leaderId = leaderId;
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparatorEnterpriseMember();
        for (int i = 0; i < contacts.size(); i++) {
            String fullName = contacts.get(i).fullName;
            String pinyin = characterParser.getSpelling(fullName);
            // This assumes getSpelling returns at least one character, and only that first letter
            // picks the group: a spelling starting with z gives Z.
            String sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                contacts.get(i).flag = sortString.toUpperCase();
            } else {
                contacts.get(i).flag = "#";
            }

        }
        Collections.sort(contacts, pinyinComparator);

        // Rows are drawn from this separate copy, and refresh() only redraws it without re-reading
        // contacts.
        List<EnterpriseMember> listcopy = new ArrayList<EnterpriseMember>();
        listcopy.addAll(contacts);
        this.list = listcopy;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final EnterpriseMember teamProfile = list.get(position);
        final ViewHolder vh;
        if (convertView == null) {
            convertView = layoutInflater.inflate(
                    R.layout.item_contact, null);
            vh = new ViewHolder();
            vh.fullnameTextView = (TextView) convertView
                    .findViewById(R.id.list_contact_fullname);
            vh.sideTextView = (TextView) convertView
                    .findViewById(R.id.list_contact_side);
            vh.view = convertView.findViewById(R.id.view2);
            vh.checkedImg = (ImageView) convertView.findViewById(R.id.is_checked_Img);
            vh.view3 = convertView.findViewById(R.id.view3);
            vh.avatarImageView = (ImageView) convertView.findViewById(R.id.list_contact_avatar);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The divider is reset to visible because convertView may be a reused row where it was
        // hidden.
        vh.view3.setVisibility(View.VISIBLE);
        int section = getSectionForPosition(position);
        // The divider is hidden when the next row opens a new group. With flags A, A, B, row 2 is
        // the first position of section B, so row 1 gets no divider.
        if (position + 1 < list.size()) {
            if (position + 1 == getPositionForSection(getSectionForPosition(position + 1))) {
                vh.view3.setVisibility(View.GONE);
            }
        }

        if (position == list.size() - 1) {
            vh.view3.setVisibility(View.GONE);
        }

        // The header appears only on a group's first row. With flags A, A, B, row 1 maps to
        // section A, whose first row is 0, so row 1 shows no header.
        if (position == getPositionForSection(section)) {
            vh.sideTextView.setVisibility(View.VISIBLE);
            vh.view.setVisibility(View.GONE);
            vh.sideTextView.setText(teamProfile.flag);
        } else {
            vh.sideTextView.setVisibility(View.GONE);
            vh.view.setVisibility(View.GONE);
        }
        // accountId must be non-null. INVISIBLE, unlike GONE, keeps the mark's layout space.
        if (teamProfile.accountId.equals(leaderId)) {
            vh.checkedImg.setVisibility(View.VISIBLE);
        } else {
            vh.checkedImg.setVisibility(View.INVISIBLE);
        }
        vh.fullnameTextView.setText(teamProfile.fullName);

        ImageUntil.loadHeadImage(context, teamProfile.avatar, vh.avatarImageView);
        return convertView;
    }

    /**
     * Scans the rows in order and returns the first one whose flag's first character, as a char
     * code, equals sectionIndex, or -1 if none matches. getView calls it for each row.
     */
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).flag;
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The section index is the char code of the flag's first character, so A gives 65 and # gives
     * 35.
     */
    public int getSectionForPosition(int position) {
        return list.get(position).flag.charAt(0);
    }

    /**
     * Applies the constructor's A–Z-or-# rule to a trimmed string, so "  li" gives L. The string
     * needs at least one non-space character.
     */
    public static String getAlpha(String str) {
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    static class ViewHolder {
        TextView fullnameTextView;
        TextView sideTextView;
        ImageView avatarImageView;
        View view;
        ImageView checkedImg;
        View view3;
    }

    /**
     * Saves and caches the bitmap first, then posts the redraw to handler. handler is bound to the
     * constructing thread, so the refresh runs there even when the callback comes from elsewhere.
     */
    @Override
    public void onBitmapCallback(Bitmap bitmap, String accountId) {
        saveBitmap(accountId, bitmap);
        mCache.put(accountId, bitmap);
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Writes bm as a quality-90 JPEG to AVATAR_PATH/<accountId>.jpg and replaces any existing
     * file. Write errors are printed, not thrown.
     */
    public void saveBitmap(String accountId, Bitmap bm) {
        File file = new File(AvatarUtil.AVATAR_PATH, accountId + ".jpg");
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
