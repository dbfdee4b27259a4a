package com.belratix.dolphin.controllers.helpers;

import android.view.View;
import android.view.ViewGroup;

import com.belratix.dolphin.activity.QuestMenuActivity;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.view.QuestMenuRowView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * The quest menu's list: QuestManager's current quests that the menu shows, most relevant first
 * (Quest.LastTouchedComparator). A row shows its progress stamp when the quest moved on since the
 * menu was last closed.
 */
public class QuestMenuAssistant extends QuestMenuActivity.Assistant {
	/**
	 * The latest quest touch time seen when the menu was last closed; touches after it count as
	 * new progress.
	 */
	private static int lastSeenTouchTime = 0;

	private ArrayList<Quest> quests = new ArrayList<Quest>();

	public QuestMenuAssistant() {
		// Loaded here, so the count is right before any activity is set.
		reloadQuests();
	}

	private void reloadQuests() {
		ArrayList<Quest> list = new ArrayList<Quest>();
		HashSet<Quest> currentQuests = QuestManager.instance().currentQuests();
		if (currentQuests != null) {
			for (Quest quest : currentQuests) {
				// Hidden quests are left out as well as those shouldShowQuest refuses.
				if (shouldShowQuest(quest) && !quest.isHidden()) {
					list.add(quest);
				}
			}
		}
		Collections.sort(list, Quest.LastTouchedComparator.instance);
		// Swapped in whole, so the adapter never sees a half-built list.
		quests = list;
	}

	/**
	 * Mastery sets and guestbook quests have their own screens; every other quest is listed here.
	 */
	@Override
	public boolean shouldShowQuest(Quest quest) {
		return quest != null && !quest.isMasterySet() && !quest.isGuestbook();
	}

	/**
	 * The activity now in front; the list is rebuilt for it.
	 */
	@Override
	public void setMaster(QuestMenuActivity questMenuActivity) {
		// The activity passed in is not kept; only the list is rebuilt and the view told.
		reloadQuests();
		notifyDataSetChanged();
	}

	/**
	 * The menu closes: the progress seen so far no longer gets a stamp next time.
	 */
	@Override
	public void dealloc() {
		QuestManager manager = QuestManager.instance();
		// Only the quests that were listed count towards the seen time.
		for (Quest quest : quests) {
			lastSeenTouchTime = Math.max(lastSeenTouchTime, manager.lastTouchedTimeForQuest(quest));
		}
		// Emptied, so a closed menu holds no quests; setMaster reloads them.
		this.quests = new ArrayList<Quest>();
	}

	private boolean isProgressNew(Quest quest) {
		QuestManager manager = QuestManager.instance();
		// Only a started quest touched since the menu last closed gets the stamp.
		return manager.isQuestStarted(quest) && manager.lastTouchedTimeForQuest(quest) > lastSeenTouchTime;
	}

	public int getCount() {
		return quests.size();
	}

	public Object getItem(int position) {
		return quests.get(position);
	}

	public long getItemId(int position) {
		return quests.get(position).questId;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		QuestMenuRowView rowView;
		// Reuses a recycled row only if it is a quest row.
		if (convertView instanceof QuestMenuRowView) {
			rowView = (QuestMenuRowView) convertView;
		} else {
			rowView = new QuestMenuRowView(parent.getContext());
		}
		Quest quest = quests.get(position);
		rowView.setQuest(quest, isProgressNew(quest));
		return rowView;
	}
}
