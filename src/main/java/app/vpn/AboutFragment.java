/*
 * Builds a help screen: an expandable list in which each group is a question string and its
 * children are answer strings. onCreateView inflates the layout once and fills an
 * insertion-ordered map from question to answers. It copies the map's keys into a title list and
 * hands both to FaqListAdapter, which resolves every row by position through that list and map.
 * The built view is kept in rootView and returned unchanged on later calls.
 */
package app.vpn;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class AboutFragment extends WlwxFragment implements View.OnClickListener {

    /**
     * Holds the view built by the first onCreateView call; while it is set, later calls skip
     * inflation and adapter setup and return it.
     */
    public View rootView;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedState) {
        if (rootView != null) {
            return rootView;
        }

        View v = inflater.inflate(com.paivpn.ssandroid.R.layout.wlwx_tab_about, null);

        ExpandableListView exp_list = (ExpandableListView) v.findViewById(com.paivpn.ssandroid.R.id.expandableListView);


        Context c = getContext();

        // The runtime type is LinkedHashMap because the title list built from keySet takes its
        // group order from it; a plain HashMap would give no fixed order.
        HashMap<String, List<String>> expandableListDetail = new LinkedHashMap<>();
        // Each answer list holds a single entry, so every question expands to exactly one child
        // row.
        List<String> cricket =new ArrayList<>();
        cricket.add("这个问题一般都是网易云或者酷狗音获取了GPS位置信息导致的，可以尝试重装一下网易云或者酷狗，重装后如果软件要求给GPS位置信息，不要给就行了。然后重连，一般都可以解决。另外，有的不是很常用的音乐视频软件，默认VPN开关是没有打开的，在主界面点击“选择走代理的应用”，把需要目标软件的VPN开关打开，然后重连回国就可以了。");

        String string = "一般是因为华为手机的省电策略或者__appname__进程没有加入到受保护列表而被系统杀掉的。大概的方法如下：" +
                "1.取消省电模式方法：点击\"手机管家\"-->点击电池图标-->取消省电模式。" +
                "2.把__appname__加入到进程保护方法：在手机桌面点击“设置”-->点击“受保护的应用”-->在受保护的列表里把__appname__的开关打开即可。" +
                "以上两个方法，不同的手机型号可能稍有不同，但进程不稳定归根到底都是由于手机系统的省电策略或者程序没有加入到受保护列表导致被杀造成的。如果你按以上方法找不到程序保护列表，可以百度一下，或者直接进入我们的QQ群问管理员";
        // Every __appname__ placeholder in the answer is replaced with the app_name string
        // resource.
        String toThe = string.replaceAll("__appname__",c.getResources().getString(com.paivpn.ssandroid.R.string.app_name));
        List<String> hargensiye = new ArrayList<>();
        hargensiye.add(toThe);

        List<String> download = new ArrayList<>();
        download.add("有的，请直接在App Store搜索 华人VPN 下载");

        List<String> policy = new ArrayList<>();
        policy.add("很抱歉，由于法律法规限制，大陆地区暂时未开放服务。由于是回国VPN，所以大陆地区的用户也无需使用，使用可能会降低网速。");

        List<String> contactCs = new ArrayList<>();
        contactCs.add("请不要担心，请点击右上角的联系客服与我们取得联系。或者最直接的办法，加入我们的QQ群：123456789");

        // Keys become the group headers. Putting an existing title again would replace its answers
        // but keep its first position.
        expandableListDetail.put("已显示加速成功，但网易云，酷狗等的列表还是灰色的?", cricket);
        expandableListDetail.put("连接成功后，经常自动断开（华为等手机）?", hargensiye);
        expandableListDetail.put("有没有iOS，macOS版?", download);
        expandableListDetail.put("大陆地区可以使用吗?", policy);
        expandableListDetail.put("以上没有列出我的问题？", contactCs);

        // Groups follow the put order above, so the catch-all question comes last.
        List<String> expandableListTitle=new ArrayList<>(expandableListDetail.keySet());

        FaqListAdapter mFaqListAdapter = new FaqListAdapter(getContext(), expandableListTitle, expandableListDetail);

        exp_list.setAdapter(mFaqListAdapter);
        rootView = v;
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    public String getFragmentName() {
        return "WlwxAboutFragment";
    }

    /**
     * Serves the list from two structures that must agree: groups gives the title at each group
     * position, and childrenByGroup maps that title to its child strings.
     */
    public class FaqListAdapter extends BaseExpandableListAdapter {
        public Context context;
        public List<String> groups;
        public HashMap<String, List<String>> childrenByGroup;

        public FaqListAdapter(Context context, List<String> groups, HashMap<String, List<String>> childrenByGroup) {
            this.context = context;
            this.groups = groups;
            this.childrenByGroup = childrenByGroup;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Resolves a child in two steps: position to title through groups, then title to
            // answer list through the map. For group 1, child 0 this yields the single answer
            // stored under the second question.
            return this.childrenByGroup.get(this.groups.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, which matches hasStableIds returning false: the same id can
            // name a different row once the data changes.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final String expandedListText = (String) getChild(groupPosition, childPosition);
            // The list passes a recycled row in convertView when it has one, so a new row is
            // inflated only when none is offered.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = layoutInflater.inflate(com.paivpn.ssandroid.R.layout.wlwx_tab_about_list_item, null);
            }
            TextView expandedListTextView = (TextView) convertView
                    .findViewById(com.paivpn.ssandroid.R.id.expandedListItem);
            // The text is set on every call, outside the null check, because a recycled row still
            // shows whatever child it displayed before.
            expandedListTextView.setText(expandedListText);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return this.childrenByGroup.get(this.groups.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return this.groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            String listTitle = (String) getGroup(groupPosition);
            // Same recycling as getChildView: inflate the group layout only when no reusable row
            // is given, then always rebind the title.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) this.context.
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = layoutInflater.inflate(com.paivpn.ssandroid.R.layout.wlwx_tab_about_list_group, null);
            }
            TextView listTitleTextView =  (TextView) convertView
                    .findViewById(com.paivpn.ssandroid.R.id.listTitle);
            listTitleTextView.setText(listTitle);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
