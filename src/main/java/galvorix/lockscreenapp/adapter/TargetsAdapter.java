/*
 * Backs a pinned-section list of targets. setModelsList groups the given targets by their
 * sectionable field and inserts a header row before the first item of each group. setupSections
 * records the first position of each field, and getItemViewType gives that position type 1, which
 * isItemViewTypePinned pins. filterData narrows the shown rows by label while mOriginalModelsList
 * keeps the full list, and the lock helpers read or set each target's lock state.
 */
package galvorix.lockscreenapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import galvorix.lockscreenapp.LockScreenApp;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.model.TargetModel;
import galvorix.lockscreenapp.view.CustomSwitcher;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class TargetsAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * Full list including headers, kept apart from modelsList so that filterData starts again from
     * every row on each query.
     */
    private ArrayList<TargetModel> mOriginalModelsList = null;
    private ArrayList<TargetModel> modelsList = null;
    /**
     * Maps each sectionable field to the first position that holds it in modelsList. It is rebuilt
     * whenever modelsList changes.
     */
    private Map<String, Integer> mSectionIndexer;
    private Object[] mSections;


    public TargetsAdapter(ArrayList<TargetModel> list) {
        mOriginalModelsList = list;
        // Sections are built for the list as given; an empty list leaves mSectionIndexer null
        // until setModelsList or filterData runs.
        modelsList = list;
        setupSections();
    }

    public void setModelsList(ArrayList<TargetModel> list) {
        // An empty list is ignored, and the previous rows stay in place.
        if(list.size()==0)
            return;

        mOriginalModelsList = list;
        modelsList = list;

        setupSections();
        ArrayList<TargetModel> finalList = new ArrayList<TargetModel>();
        int i=0;
        // i counts positions in the input list, which the first setupSections call indexed. For
        // fields A, A, B the map is A:0 and B:2, so headers go before positions 0 and 2, giving H,
        // A, A, H, B.
        for(TargetModel item : list){
            int spot = mSectionIndexer.get(item.getSectionableField());
            if(spot==i){
                // insert a header entry before the first item of each section
                TargetModel models = new TargetModel();
                models.setLabel("headerzz");
                // the header takes its section's type, so it is the row pinned for that section
                models.setType(item.getType());
                finalList.add(models);
                finalList.add(item);

            }
            else {
            	  finalList.add(item);


            }
            i++;
        }
        mOriginalModelsList = finalList;
        modelsList = finalList;
        // Indexing again over the list with headers makes the map's positions match the rows that
        // getView and getItemViewType see.
        setupSections();
    }

    /**
     * Counts only the shown rows, so a filter lowers the count, while getLockedTargets reads the
     * full list.
     */
    public int getLockedTargetsCount() {
        int res = 0;
        for (int i = 0; i < modelsList.size(); i++) {
            if (modelsList.get(i).isLocked()) {
                res++;
            }
        }
        return res;
    }

    public ArrayList<TargetModel> getLockedTargets() {
        ArrayList<TargetModel> models = new ArrayList<TargetModel>();
        // The whole list, not the filtered rows: a locked target hidden by a search stays saved.
        for (int i = 0; i < mOriginalModelsList.size(); i++) {
            if (mOriginalModelsList.get(i).isLocked()) {
                models.add(mOriginalModelsList.get(i));
            }
        }
        return models;
    }

    /**
     * The rows shown, less the section headers.
     */
    public int getTargetsCount() {
        int res = 0;
        for (int i = 0; i < modelsList.size(); i++) {
            if (!isHeader(modelsList.get(i))) {
                res++;
            }
        }
        return res;
    }

    private static boolean isHeader(TargetModel model) {
        return "headerzz".equals(model.getLabel());
    }

    public void setlockAll(boolean val) {
        // Header rows stay unlocked, so the locked count and the saved list hold targets alone.
        for(int i=0; i<getCount(); i++){
            if (!isHeader((TargetModel)getItem(i))) {
                ((TargetModel)getItem(i)).setLock(val);
            }
        }
        notifyDataSetChanged();
    }

    public void filterData(String query){
        modelsList = new ArrayList<TargetModel>();
        for(int i = 0; i < mOriginalModelsList.size(); i++){
            // Case-insensitive substring match on the label, where an empty query keeps every row.
            // Header rows are tested against their own label as well.
            if(mOriginalModelsList.get(i).getLabel().toLowerCase().contains(query.toLowerCase())){
                modelsList.add(mOriginalModelsList.get(i));
            }
        }
        // Filtering changes positions, so the section map is rebuilt before the list redraws.
        setupSections();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return modelsList.size();
    }

    @Override
    public Object getItem(int i) {
        return modelsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        TargetModel model = null;
        ViewHolder holder;
        if(convertView == null){
            LayoutInflater mInflater = (LayoutInflater) LockScreenApp.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.targets_fragment_item, null);

            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.targetImage);
            holder.title = (TextView) convertView.findViewById(R.id.targetTitle);
            holder.type = (TextView) convertView.findViewById(R.id.targetType);
            holder.state = (CustomSwitcher) convertView.findViewById(R.id.targetState);
            holder.path = (TextView) convertView.findViewById(R.id.targetPath);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
           
        }
        // On header rows the type TextView serves as the section title and the restOfStuff view is
        // hidden.
        TextView header = (TextView)convertView.findViewById(R.id.targetType);
        View additionalStuff = convertView.findViewById(R.id.restOfStuff);
        model = (TargetModel)getItem(i);
        if(model.getLabel() == "headerzz"){
        	holder.path.setText("sdsd");
            holder.type.setText("sdsfe");
            holder.state.setModel(model);
            header.setVisibility(View.VISIBLE);
            additionalStuff.setVisibility(View.GONE);
            // A header at position 0 is titled ADVANCED, and every later header is titled GENERAL.
            if(i==0){
            	header.setText("ADVANCED");

            }
        	else{
            	header.setText("GENERAL");

        	}
        }else {
            // Target rows show restOfStuff again and hide the title, because a recycled view may
            // have been a header.
            holder.image.setImageDrawable(model.getIcon());
            holder.title.setText(model.getLabel());
            holder.type.setText(model.getType().toString());
            holder.path.setText(model.getSubLabel());
            holder.state.setModel(model);
            header.setVisibility(View.GONE);
            additionalStuff.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
    private void setupSections() {
        // With no rows, the previous map and sections stay as they were.
        if(modelsList.size()==0)
            return;

        mSectionIndexer = new HashMap<String, Integer>();

        String currentSection = null;
        HashSet set = new HashSet<String>();

        for (int i = 0; i < modelsList.size(); i++) {

            String field = modelsList.get(i).getSectionableField();
            // A field is indexed only where it first appears. If a field returns after another
            // section, it keeps its earlier position and gets no new entry.
            if (field.equals(currentSection) || set.contains(field)) continue;
            set.add(field);
            mSectionIndexer.put(field, i);
            currentSection = field;
        }
        mSections = set.toArray();

    }

    /**
     * getItemViewType gives type 1 only to the first row of each section.
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }

    private void setVisibility(View convertView, Sectionable e, int position) {
        if (mSectionIndexer.get(e.getSectionableField())==position)
            convertView.setVisibility(View.VISIBLE);
        else
            convertView.setVisibility(View.GONE);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * A row is type 1 only when its position is the one recorded for its field, and every other
     * row of the section is type 0.
     */
    @Override
    public int getItemViewType(int position) {
        TargetModel element = (TargetModel)getItem(position);
        return mSectionIndexer.get(element.getSectionableField())==position?1:0;
    }

    private class ViewHolder{
        ImageView image;
        TextView title;
        TextView type;
        CustomSwitcher state;
        TextView path;

    }
    public static interface Sectionable{
        String getSectionableField();
    }

}
