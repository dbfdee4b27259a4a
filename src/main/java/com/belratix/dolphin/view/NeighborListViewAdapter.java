/*
 * Sectioned adapter for the neighbor list with four sections. Section 0 has only a requests header
 * image, shown only when invites exist. Section 1 lists invites under a request header. Section 2
 * holds one placeholder row when there are no members. Section 3 lists members under a
 * NeighborListHeader carrying the edit button. NeighborListView supplies the data and editing flag
 * through setData and setEditing, and a null member list means data is still loading.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.view.NeighborRequestRowView;
import com.belratix.app.view.NeighborRowView;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.view.TableViewAdapter;

import java.util.ArrayList;

class NeighborListViewAdapter extends TableViewAdapter 
{
        private Context context;
        private boolean editing;
        private NeighborListView neighborListView;
        private ArrayList<StormHashMap> groupMembers;
        private ArrayList<Object> groupInvites;
        
        public NeighborListViewAdapter(Context context, NeighborListView neighborListView) 
        {
                this.context = context;
                this.neighborListView = neighborListView;
        }

        /**
         * A recycled view is returned unchanged; only a newly created view is set up.
         */
        @Override
        protected View getHeader(int section, View convertView, ViewGroup parent) 
        {
                switch(section)
                {
                case 0:
                    if (convertView == null) {
                        convertView = new ImageView(context);
                        convertView.setClickable(true);
                        S8Bitmap.setImageResource((ImageView)convertView, R.drawable.section_header_neighbor_requests);
                    }
                    break;
                    
                case 1:
                    
                    if (convertView == null) {
                        convertView = new NeighborRequestHeader(context);
                    }
                    break;

                case 2:
                    
                    if (convertView == null) {
                        convertView = new ImageView(context);
                        convertView.setClickable(true);
                        S8Bitmap.setImageResource((ImageView)convertView, R.drawable.section_header_neighbors);
                    }
                    break;
                    
                // Section 3 and any higher section get the header with the edit button.
                default:
                    
                    if (convertView == null) {
                        convertView = new NeighborListHeader(context, neighborListView);
                    }
                    break;
                }
                
                return convertView;
        }

        @Override
        protected int getRows(int section) 
        {
                switch(section)
                {
                        case 1:
                        {
                                return groupInvites == null ? 0 : groupInvites.size();
                        }

                        case 2:
                        {
                            // Members null gives one "Loading..." row, an empty list gives one
                            // no-neighbor row, and five members give 0 rows.
                            return (groupMembers != null && !groupMembers.isEmpty()) ? 0 : 1;
                        }

                
                        case 3:
                        {
                                return groupMembers == null ? 0 : groupMembers.size();
                        }
                }
                
                // Section 0 and any unlisted section have no rows.
                return 0;
        }


        @Override 
        protected boolean showHeaderForEmptySection(int section)
        {
            // Only section 0 asks for its header while empty, and only when there are invites.
            if (section == 0 && groupInvites != null && !groupInvites.isEmpty())
                return true;
            else
                return false;
        }

        @Override protected int getSections()
        {
                return 4;
        }

        @Override
        protected View getView(int section, int row, View convertView,
                        ViewGroup parent) 
        {
                NeighborRowViewBase neighborRowView;
                NeighborRequestRowViewBase neighborRequestRowView;
                EmptyRowView emptyRowView; 
                
                switch(section)
                {

                case 1:
                    
                    if (convertView == null) 
                    {
                        neighborRequestRowView = new NeighborRequestRowView(context);
                    } 
                    else 
                    {
                        neighborRequestRowView = (NeighborRequestRowView)convertView;
                    }
                    
                    // The row index is below the invite count because getRows(1) returns that
                    // count.
                    StormHashMap item = (StormHashMap)groupInvites.get(row);                    
                    neighborRequestRowView.setWithRequestItem(item);
                    return neighborRequestRowView;                    
                    
                case 2:
                    
                    if (convertView == null)
                        emptyRowView = new EmptyRowView(context);
                    else
                        emptyRowView = (EmptyRowView)convertView;

                    // A null list means data is still loading; an empty list means the player has
                    // no neighbors.
                    if (groupMembers == null)
                        emptyRowView.setMessage("Loading...");
                    else
                        emptyRowView.setMessage(R.string.no_neighbor_message);

                    return emptyRowView;

                case 3:
                    if (convertView == null) 
                    {
                        neighborRowView = new NeighborRowView(context);
                    } 
                    else 
                    {
                        neighborRowView = (NeighborRowView)convertView;
                    }
                    // Each member row also shows or hides its editing controls from the adapter's
                    // flag.
                    neighborRowView.setUp(groupMembers.get(row));
                    if (editing)
                        neighborRowView.setEditing(true);
                    else
                        neighborRowView.setEditing(false);
                    return neighborRowView;
            }
            // Reached for sections without a case above; getRows gives section 0 no rows.
            return null;
        }

        public void setData(ArrayList<StormHashMap> groupMembers, ArrayList<Object> groupInvites) 
        {
            // References are stored as given; null lists are allowed and mean loading.
            this.groupMembers = groupMembers;
            this.groupInvites = groupInvites;
        }

        public void setEditing(boolean editing)
        {
                // Callers must notify the adapter themselves for rows to redraw.
                this.editing = editing;
        }
}
