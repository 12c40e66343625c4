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

/**
 * Alphabetical member picker. Members are grouped by the uppercase first pinyin letter stored in
 * flag, with "#" for anything else, and a section is that character's char value.
 */
public class ProjectAddMemberAdapter extends BaseAdapter implements SectionIndexer, AvatarUtil.BitmapCallbacker {
    private HashMap<String, Bitmap> mCache = new HashMap<String, Bitmap>();
    List<EnterpriseMember> contacts = new ArrayList<EnterpriseMember>();


    private Context context;
    private List<EnterpriseMember> list;

    /**
     * 汉字转换成拼音的类
     */
    public CharacterParser characterParser;
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    public PinyinComparatorEnterpriseMember pinyinComparator;

    private LayoutInflater layoutInflater;
    Handler handler = new Handler();




    public ProjectAddMemberAdapter(Context context, List<EnterpriseMember> list) {
        super();
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        // contacts is the caller's list itself, so the flag assignment and sort below change the
        // caller's members and their order.
        this.contacts = list;
        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparatorEnterpriseMember();

        for (int i = 0; i < contacts.size(); i++) {
            //获取contacts上每个对象的姓名
            String fullName = contacts.get(i).fullName;
            //将姓名转成拼音，取首字母并转为大写
            String sortString = characterParser.getSpelling(fullName).substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) {
                contacts.get(i).flag = sortString.toUpperCase();
            } else {
                contacts.get(i).flag = "#";
            }
        }


        // 根据A-Z排序
        Collections.sort(contacts, pinyinComparator);

        // The adapter reads a copy, so later size changes to the caller's list do not change
        // getCount.
        List<EnterpriseMember> listcopy = new ArrayList<EnterpriseMember>();
        listcopy.addAll(contacts);
        this.list = listcopy;
    }




    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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

        EnterpriseMember teamProfile = list.get(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_contact, null);
            holder = new ViewHolder();
            holder.fullnameTextView = (TextView) convertView.findViewById(R.id.list_contact_fullname);
            holder.sideTextView = (TextView) convertView.findViewById(R.id.list_contact_side);
            holder.view = convertView.findViewById(R.id.view2);
            holder.view3 = convertView.findViewById(R.id.view3);
            holder.avatarImageView = (ImageView) convertView.findViewById(R.id.list_contact_avatar);
            holder.checkedImg = (ImageView) convertView.findViewById(R.id.is_checked_Img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // view3 is the divider under a row. It is hidden when the next row starts a new section
        // and on the last row.
        holder.view3.setVisibility(View.VISIBLE);
        //获取当前字母
        int section = getSectionForPosition(position);
        if (position + 1 < list.size()) {
            if (position + 1 == getPositionForSection(getSectionForPosition(position + 1))) {
                holder.view3.setVisibility(View.GONE);
            }
        }
        if (position == list.size() - 1) {
            holder.view3.setVisibility(View.GONE);
        }
        // Only the first row of a section shows the letter header. For flags A, A, B, rows 0 and 2
        // show headers.
        if (position == getPositionForSection(section)) {
            holder.sideTextView.setVisibility(View.VISIBLE);
            holder.view.setVisibility(View.GONE);
            holder.sideTextView.setText(teamProfile.flag);
        } else {
            holder.sideTextView.setVisibility(View.GONE);
            holder.view.setVisibility(View.GONE);
        }


        holder.fullnameTextView.setText(teamProfile.fullName);
        if (teamProfile.checked) {
            holder.checkedImg.setVisibility(View.VISIBLE);
        } else{
            holder.checkedImg.setVisibility(View.INVISIBLE);
        }

        // 调用图片加载框架显示图片
        ImageUntil.loadHeadImage(context, teamProfile.avatar, holder.avatarImageView);

        return convertView;
    }


    /**
     * 根据分类首字母的Char ascii值获取其第一次出现的位置，没有则返回-1
     */
    @Override
    public int getPositionForSection(int section) {
        // Linear scan on each call. getView calls this up to twice per row.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).flag;
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    @Override
    public int getSectionForPosition(int position) {
        // The section is the char code of flag's first character, so "A" gives 65 and "#" gives
        // 35. flag is always set, non-empty, in the constructor.
        return list.get(position).flag.charAt(0);
    }


    /**
     * Same letter rule as the constructor, applied to the raw string without pinyin conversion.
     * str must be non-empty after trimming.
     */
    public static String getAlpha(String str) {
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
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


    /**
     * The file write runs on the calling thread. Only the notify is posted, through a handler
     * bound to the looper of the thread that built the adapter.
     */
    @Override
    public void onBitmapCallback(Bitmap bitmap, String id) {

        saveBitmap(id, bitmap);// 保存至头像目录
        mCache.put(id, bitmap);
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Any existing file is deleted first. The image is then written as JPEG at quality 90 to
     * id.jpg under AvatarUtil.AVATAR_PATH, and write errors are only logged.
     */
    public void saveBitmap(String id, Bitmap bitmap) {
        File f = new File(AvatarUtil.AVATAR_PATH, id + ".jpg");

        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }




    static class ViewHolder {

        TextView fullnameTextView;
        TextView sideTextView;
        ImageView avatarImageView;
        ImageView checkedImg;
        View view, view3;

    }

}
