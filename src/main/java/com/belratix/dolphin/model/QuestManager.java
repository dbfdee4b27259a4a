package com.belratix.dolphin.model;

import android.os.Handler;

import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.StormUtil;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.controllers.PostGameDataUpdateDelegate;
import com.belratix.dolphin.utilities.PurchaseManager;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

/**
 * Singleton that owns quest state: the current and completed quest sets, per-quest progress, and
 * observer notifications. questProgressMap is keyed by the quest id as a decimal string. Each
 * entry is a map that may hold "startTime", "progress", "tracking", "skippedTasks" and
 * "customTargets". The last three are keyed by the task index as a string.
 */
public class QuestManager implements PostGameDataUpdateDelegate
{
    public ArrayList<Integer> hiddenQuestIds;

    private static QuestManager instance;
    private QuestManagerAssistant assistant;
    private StormHashMap queuedNotification;
    private Quest activeGuidedQuest;
    private HashSet<Quest> currentQuests;
    public HashSet<Quest> completedQuests;
    private StormHashMap questProgressMap;
    private StormHashMap lastTouchedTimeByQuestId;
    private List<Integer> installedBinaries;
    private Vector<NotificationObserver> observers = new Vector<NotificationObserver>();    
    /**
     * Starts true, so every notification is queued until setBlockNotifications(false) is called.
     * Observers registered early miss nothing.
     */
    private boolean blockNotifications = true;

    private QuestManager()
    {

        currentQuests = new HashSet<Quest>();
        completedQuests = new HashSet<Quest>();
        questProgressMap = new StormHashMap();
        lastTouchedTimeByQuestId = new StormHashMap();

        GameController.instance().registerPostGameDataUpdateDelegate("groupMembers", this);
        GameController.instance().registerPostGameDataUpdateDelegate("userInfo", this);
        GameController.instance().registerPostGameDataUpdateDelegate("storedItems", this);
        GameController.instance().registerPostGameDataUpdateDelegate("quests", this);
        GameController.instance().registerPostGameDataUpdateDelegate("appConstants", this);

    }

    public static QuestManager instance()
    {
        if (instance == null)
        {
            instance = new QuestManager();
        }
        return instance;
    }
    
    /** Returns YES if user is in tutorial */
    private boolean isTutorialMode()
    {
        boolean tutorialMode = TutorialParser.instance().isUserInTutorial();
        
        if (!tutorialMode)
        {
            for (Quest q : Quest.rootQuests()) {
                if (q.isTutorial() && !completedQuests.contains(q)) {
                    tutorialMode = true;
                    break;
                }
            }
        }
        return tutorialMode;
    }
    
    public void addObserver(NotificationObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }
    
    public void removeObserver(NotificationObserver observer) {
        observers.remove(observer);
    }
    
    /**
     * Unblocking flushes the queue once, one notification per queued name, and then drops it.
     * Blocking again starts a fresh queue on the next post.
     */
    public void setBlockNotifications(boolean block) {

        blockNotifications = block;
            
        if (!block && queuedNotification != null) {
            for (Object n : queuedNotification.keySet()) {
                // Blocking is already off here, so postNotificationHelper delivers at once and
                // does not re-queue.
                postNotificationHelper((String)n, (ArrayList<?>)queuedNotification.getArray((String)n));
            }
            queuedNotification = null;
        }
    }

    private void postNotificationHelper(String notification, ArrayList<?> questTasks) {
        
        // Empty lists are never queued or delivered, so observers only ever see non-empty
        // payloads.
        if (questTasks.isEmpty()) {
            return;
        }
        
        // While blocked, tasks for the same notification name are merged into one list. An entry
        // already queued is not added twice, so repeated progress on one task collapses into one
        // entry.
        if (blockNotifications) {
            if (queuedNotification == null) {
                queuedNotification = new StormHashMap();
            }
            ArrayList<Object> tasks = (ArrayList<Object>)queuedNotification.getArray(notification);
            if (tasks == null) {
                tasks = new ArrayList<Object>();
                queuedNotification.put(notification, tasks);
            }
            for (Object t : questTasks) {
                if (!tasks.contains(t)) {
                    tasks.add(t);
                }
            }
            return;
        }
        
        StormHashMap notificationInfo = new StormHashMap();
        notificationInfo.put(notification, questTasks);

        // Each observer gets its own Notification object, but all of them share the same info map.
        for (int i = 0; i < observers.size(); i++) {
            observers.get(i).questManagerNotification(new Notification(notification, notificationInfo));
        }
    }
    
    /**
     * Tasks whose quest is already completed are filtered out, so a task that finished its quest
     * is reported by the completed-quests notification instead.
     */
    private void postNotificationWithProgressedQuestTasks(ArrayList<QuestTask> progressedQuestTasks) {
        ArrayList<QuestTask> questTasks = new ArrayList<QuestTask>(progressedQuestTasks.size());
        
        for (QuestTask task : progressedQuestTasks) {
            if (!completedQuests.contains(task.quest())) {
                questTasks.add(task);
            }
        }
        postNotificationHelper(Notification.PROGRESSED_QUEST_TASKS, questTasks);
    }

    private void postNotificationWithCompletedQuests(ArrayList<Quest> completedQuests) {
        postNotificationHelper(Notification.COMPLETED_QUESTS, completedQuests);
    }

    private void postNotificationWithUnstartedQuests(ArrayList<Quest> unstartedQuests) {
        postNotificationHelper(Notification.UNSTARTED_QUESTS, unstartedQuests);
    }

    private void postNotificationWithHiddenQuests(ArrayList<Quest> hiddenQuests) {
        postNotificationHelper(Notification.HIDDEN_QUESTS, hiddenQuests);
    }
    
    private void postNotificationWithExpiredQuests(ArrayList<Quest> expiredQuests) {
        postNotificationHelper(Notification.EXPIRED_QUESTS, expiredQuests);
    }

    /**
     * Skip price scales with remaining work. It returns 0 when the task has no skip cost or is
     * already complete. Callers treat 0 as "cannot skip".
     */
    public int skipCostForTask(QuestTask task)
    {
        if (task.skipCost <= 0)
        {
            return 0;
        }
        
        // A task whose target is 0 counts as complete and returns here, so the division by target
        // below never sees 0.
        if (isCompleteTask(task))
        {
            return 0;
        }
        
        double cost;
        double progress = progressForTask(task);
        double target = targetForTask(task);
        // With delta > 0, the price is skipCost per delta units left, capped at skipCost. For
        // example, skipCost 10, target 20, progress 15 and delta 10 give 10 * 5/10 = 5.
        if (task.delta > 0)
        {
            double maxCost = task.skipCost;
            cost = maxCost * ((target - progress) / task.delta);
            if (cost > maxCost)
            {
                cost = maxCost;
            }
        }
        else
        {
            double maxCost = task.skipCost;
            // Otherwise the price is the remaining fraction of skipCost. For example, skipCost 10,
            // target 20 and progress 15 give 2.5, rounded up to 3.
            cost = maxCost * ((target - progress) / target);
        }
        // Rounded up, so any positive remainder costs at least 1.
        return (int)(Math.ceil(cost));
    }
    
    /**
     * True only for a positive cost the user's favorAmount can cover, on an incomplete task.
     */
    public boolean canSkipTask(QuestTask task)
    {
        int cost = skipCostForTask(task);
        if ((cost > 0) && (cost <= GameContext.instance().userInfo.favorAmount) && !isCompleteTask(task))
        {
            return true;
        }
        return false;
    }

    /**
     * Only tasks of current quests are considered. A null quest or quest with null tasks is
     * skipped after an assertion, not thrown on.
     */
    private ArrayList<QuestTask> incompleteTasksForType(QuestTaskType taskType)
    {
        ArrayList<QuestTask> incompleteTasks = new ArrayList<QuestTask>();
        for (Quest quest : currentQuests)
        {
            if (quest != null && quest.tasks != null) {
                for (String taskIndex : quest.tasks.keySet())
                {
                    QuestTask task = (QuestTask)quest.tasks.get(taskIndex);
                    if (task.taskType == taskType)
                    {
                        if (!isCompleteTask(task))
                        {
                            incompleteTasks.add(task);
                        }
                    }
                }
            } else {
                if (quest == null) {
                    StormUtil.S8Assert(false, "quest == null in QuestManager.incompleteTasksForType()");
                }
                else {
                    StormUtil.S8Assert(false, String.format("quest.tasks == null for questId = %d in QuestManager.incompleteTasksForType()", quest.questId));
                }
            }
        }
        return incompleteTasks;
    }

    /**
     * Like incompleteTasksForType but also returns completed tasks, for "have" counts that must be
     * recomputed from scratch.
     */
    private ArrayList<QuestTask> allTasksForType(QuestTaskType taskType)
    {
        ArrayList<QuestTask> tasks = new ArrayList<QuestTask>();
        for (Quest quest : currentQuests)
        {
            if (quest != null && quest.tasks != null)
            {
                for (String taskIndex : quest.tasks.keySet())
                {
                    QuestTask task = (QuestTask)quest.tasks.get(taskIndex);
                    if (task.taskType == taskType)
                    {
                        tasks.add(task);
                    }
                }
            } else {
                if (quest == null) {
                    StormUtil.S8Assert(false, "quest == null in QuestManager.allTasksForType()");
                }
                else {
                    StormUtil.S8Assert(false, String.format("quest.tasks == null for questId = %d in QuestManager.allTasksForType()", quest.questId));
                }
            }
        }
        return tasks;
    }
    
    public void installAssistant(QuestManagerAssistant assistant)
    {
        this.assistant = assistant;
    }
    
    public boolean isCompletedQuest(Quest quest)
    {
        return completedQuests != null && completedQuests.contains(quest);
    }

    public boolean isQuestStarted(Quest quest)
    {
        return startTimeForQuest(quest) > 0;
    }

    /**
     * A task is complete when progress reaches the target, when it was skipped, or when its whole
     * quest is completed.
     */
    public boolean isCompleteTask(QuestTask task)
    {
        double progress = progressForTask(task);
        double target = targetForTask(task);
        if ((progress < target) && !isSkippedTask(task) && !isCompletedQuest(task.quest()))
        {
            return false;
        }
        return true;
    }

    /**
     * Recomputes every state-derived task in one pass. The completion sweep runs last so it sees
     * all the progress written above.
     */
    public void refreshTasks()
    {
        updateCitizensAlreadyOnBoard();
        updateHaveOnBoardCompleteItem();
        havePopulation();
        haveNeighbors();
        haveExpansion();
        updateHaveItem();
        updateHaveCitizen();
        autoCompleteUpgradeQuests();
        updateInstalledBinaries();
        refreshUserInfo();
        checkForCurrentQuestCompletion();
    }

    private void checkForCurrentQuestCompletion()
    {
        // Iterates over a copy so that changes to currentQuests during completion handling cannot
        // break the loop. New and expired quests are not completed here.
        for (Quest quest : new HashSet<Quest>(currentQuests))
        {
            if (!quest.isNew() && !quest.isExpired())
            {
                tryToCompleteQuest(quest);
            }
        }
    }

    /**
     * Adds delta to the stored progress and writes the result back. That write starts the quest if
     * needed.
     */
    private boolean incrementProgress(int delta, QuestTask task)
    {
        int progress = progressForTask(task);
        progress += delta;
        return setProgress(progress, task);
    }
    
    public void incrementTasksOfType(QuestTaskType taskType, int missionId, int delta)
    {
        ArrayList<QuestTask> progressedTasks = new ArrayList<QuestTask>();
        ArrayList<QuestTask> currentTasks = incompleteTasksForType(taskType);

        for (QuestTask task : currentTasks)
        {
            if (task.criteriaMatchesMissionId(missionId))
            {
                if (incrementProgress(delta, task))
                {
                    progressedTasks.add(task);
                }
            }
        }
        postNotificationWithProgressedQuestTasks(progressedTasks);
    }
    
    /**
     * Counts a fight against an opponent whose level is at least the user's level plus task.delta.
     * For example, user level 10 and delta 2 need level 12 or higher.
     */
    public void incrementTasksOfType(QuestTaskType taskType, final int level)
    {
        ArrayList<QuestTask> progressedTasks = new ArrayList();
        ArrayList<QuestTask> currentTasks = incompleteTasksForType(taskType);
        int userLevel = GameContext.instance().userInfo.getLevel();
        
        for (QuestTask task : currentTasks)
        {
            if (level >= (userLevel + task.delta))
            {
                if (incrementProgress(1, task))
                {
                    progressedTasks.add(task);
                }
            }
        }
        
        postNotificationWithProgressedQuestTasks(progressedTasks);
    }

    /**
     * The item is normalised to its unrotated base item so criteria match any rotation. A null
     * item matches every incomplete task of the type.
     */
    private ArrayList<QuestTask> incrementTasksOfType(QuestTaskType taskType, Item item, int delta)
    {
        ArrayList<QuestTask> progressedTasks = new ArrayList<QuestTask>();
        if (item != null)
        {
            item = ItemBase.loadById(item.getUnrotatedItemId());
        }

        ArrayList<QuestTask> currentTasks = incompleteTasksForType(taskType);

        for (QuestTask task : currentTasks)
        {
            if ((item == null) || task.criteriaMatchesItem(item, false))
            {
                if (incrementProgress(delta, task))
                {
                    progressedTasks.add(task);
                }
            }
        }

        postNotificationWithProgressedQuestTasks(progressedTasks);
        return progressedTasks;
    }

    private void sendChangeEventForTask(QuestTask task, int value)
    {
        GameContextBase context = GameContext.instance();
        ChangeEvent.QuestTask event = new ChangeEvent.QuestTask();
        event.time = context.now();
        event.value = value;
        event.questId = task.questId;
        event.taskIndex = task.taskIndex;
        event.taskType = task.taskType.value();
        context.addChangeEvent(event);
    }

    private boolean setProgress(int progress, QuestTask task)
    {
        return setProgress(progress, task, true);
    }

    /**
     * The short overloads start the quest if needed but never send a change event.
     */
    private boolean setProgress(int progress, QuestTask task, boolean startQuestIfNeeded)
    {
        return setProgress(progress, task, startQuestIfNeeded, SendQuestTaskChangeEvent.NeverSendQT);
    }

    /**
     * Returns true only if the progress was stored. It fails for a null task, a task with no
     * quest, an expired quest, or a quest with no progress entry when starting is not allowed.
     * After storing, it may schedule quest completion.
     */
    private boolean setProgress(int progress, QuestTask task, boolean startQuestIfNeeded, SendQuestTaskChangeEvent shouldSendChangeEvent)
    {
        if (task == null)
        {
            return false;
        }
        if (task.quest() == null)
        {
            return false;
        }
        if (task.quest().isExpired()) {
            return false;
        }
        if (questProgressMap == null)
        {
            return false;
        }

        String questIdStr = Integer.toString(task.questId);
        String taskIndexStr = Integer.toString(task.taskIndex);
        StormHashMap questProgressDict = questProgressMap.getDictionary(questIdStr);
        if (startQuestIfNeeded)
        {
            // Starting creates the progress entry. It does nothing for completed quests, so the
            // lookup below can still be null.
            startQuest(task.quest(), false);
            questProgressDict = questProgressMap.getDictionary(questIdStr);
        } else if (questProgressDict == null) {
            return false;
        }

        if (questProgressDict == null)
        {
            return false;
        }

        // Every successful write updates the quest's last-touched time.
        touchQuest(task.quest());

        StormHashMap progressDict = questProgressDict.getDictionary("progress");
        if (progressDict == null)
        {
            progressDict = new StormHashMap();
            questProgressDict.put("progress", progressDict);
        }
        // This stores an absolute value, not an increment. The callers compute the value.
        progressDict.put(taskIndexStr, progress);
        
        switch(shouldSendChangeEvent) {
            case AlwaysSendQT:
                sendChangeEventForTask(task, progress);
                break;
            case SendQTOnTaskCompletion:
                // This test runs after the write, so it sees the new progress.
                if (isCompleteTask(task)) {
                    sendChangeEventForTask(task, progress);
                }
                break;
            default:
                break;
        }

        // Checked on every write, so a task finishing can complete its quest without any further
        // call.
        tryToCompleteQuest(task.quest());

        return true;
    }

    /**
     * Returns the per-task tracking value, or null when the quest has no entry or no tracking yet.
     */
    private Object trackingForTask(QuestTask task)
    {
        if (questProgressMap != null)
        {
            String questIdStr = Integer.toString(task.questId);
            StormHashMap questProgressDict = questProgressMap.getDictionary(questIdStr);
            if (questProgressDict != null)
            {
                StormHashMap trackingDict = questProgressDict.getDictionary("tracking");
                if (trackingDict != null)
                {
                    String taskIndexStr = Integer.toString(task.taskIndex);
                    return trackingDict.get(taskIndexStr);
                }
            }
        }
        return null;
    }

    private void setTracking(Object tracking, QuestTask task)
    {
        // Ensures the progress entry exists before storing tracking. For a completed quest none is
        // created and the value is dropped.
        startQuest(task.quest(), false);

        String questIdStr = Integer.toString(task.questId);
        String taskIndexStr = Integer.toString(task.taskIndex);
        if (questProgressMap != null)
        {
            StormHashMap questProgressDict = questProgressMap.getDictionary(questIdStr);
            if (questProgressDict != null)
            {
                StormHashMap trackingDict = questProgressDict.getDictionary("tracking");
                if (trackingDict == null)
                {
                    trackingDict = new StormHashMap();
                    questProgressDict.put("tracking", trackingDict);
                }
                trackingDict.put(taskIndexStr, tracking);
            }
        }
    }

    /**
     * Returns 0 for a null task, an unstarted quest or a task with no recorded progress.
     */
    public int progressForTask(QuestTask task)
    {
        if (task != null && questProgressMap != null)
        {
            String questIdStr = Integer.toString(task.questId);
            StormHashMap questProgressDict = questProgressMap.getDictionary(questIdStr);
            if (questProgressDict != null)
            {
                StormHashMap progressDict = questProgressDict.getDictionary("progress");
                if (progressDict != null)
                {
                    String taskIndexStr = Integer.toString(task.taskIndex);
                    return progressDict.getInt(taskIndexStr);
                }
            }
        }
        return 0;
    }

    public boolean isSkippedTask(QuestTask task)
    {
        if (questProgressMap != null)
        {
            String questIdStr = Integer.toString(task.questId);
            StormHashMap questProgressDict = questProgressMap.getDictionary(questIdStr);
            if (questProgressDict != null)
            {
                ArrayList<Integer> skippedTasks = (ArrayList<Integer>)questProgressDict.getArray("skippedTasks");
                if (skippedTasks != null)
                {
                    return skippedTasks.contains(task.taskIndex);
                }
            }
        }
        return false;
    }

    /**
     * Charges the skip, records the task index in "skippedTasks" and lets completion follow. It
     * does nothing unless canSkipTask holds.
     */
    public void skipTask(QuestTask task)
    {
        if (!canSkipTask(task))
        {
            return;
        }
        int cost = skipCostForTask(task);
        ChangeEvent.SkipQuestTask skipEvent = new ChangeEvent.SkipQuestTask();
        skipEvent.time = GameContext.instance().now();
        skipEvent.questId = task.questId;
        skipEvent.taskIndex = task.taskIndex;
        skipEvent.skipCost = cost;
        // The change event is queued before local state changes, carrying the cost computed above.
        GameContext.instance().addChangeEvent(skipEvent);
        
        GameContext.instance().userInfo.adjustFavorAmount(cost);

        String questIdStr = Integer.toString(task.questId);
        StormHashMap questProgressDict = questProgressMap.getDictionary(questIdStr);
        // Unlike setProgress, this creates the progress entry directly without setting a start
        // time.
        if (questProgressDict == null)
        {
            questProgressDict = new StormHashMap();
            questProgressMap.put(questIdStr, questProgressDict);
        }
        ArrayList<Integer> skippedTasks = (ArrayList<Integer>)questProgressDict.getArray("skippedTasks");
        if (skippedTasks == null)
        {
            skippedTasks = new ArrayList<Integer>();
            questProgressDict.put("skippedTasks", skippedTasks);
        }
        skippedTasks.add(task.taskIndex);
        touchQuest(task.quest());

        ArrayList<QuestTask> progressedTasks = new ArrayList<QuestTask>();
        progressedTasks.add(task);
        // The skipped task is reported as progressed even though its stored progress value does
        // not change.
        postNotificationWithProgressedQuestTasks(progressedTasks);

        tryToCompleteQuest(task.quest());
    }

    /**
     * A custom target of 0 counts as "no custom target" and falls back to task.value.
     */
    public int targetForTask(QuestTask task)
    {
        if (task == null)
        {
            return 0;
        }
        int value = 0;
        if (questProgressMap != null)
        {
            String questIdStr = Integer.toString(task.questId);
            String taskIndexStr = Integer.toString(task.taskIndex);
            StormHashMap questProgressDict = questProgressMap.getDictionary(questIdStr);
            if (questProgressDict != null)
            {
                StormHashMap customTargetsDict = questProgressDict.getDictionary("customTargets");
                if (customTargetsDict != null)
                {
                    value = customTargetsDict.getInt(taskIndexStr);
                }
            }
        }
        if (value == 0)
        {
            value = task.value;
        }
        return value;
    }

    public int startTimeForQuest(Quest quest)
    {
        if (quest == null || questProgressMap == null) {
            return 0;
        }
        String questIdStr = Integer.toString(quest.questId);
        StormHashMap questProgressDict = questProgressMap.getDictionary(questIdStr);
        if (questProgressDict == null)
        {
            return 0;
        }
        return questProgressDict.getInt("startTime");
    }

    /**
     * Records the start time once and initialises each task. Completed quests and quests that
     * already have a start time are left unchanged.
     */
    public void startQuest(Quest quest, boolean sendStartEvent)
    {
        if ((questProgressMap == null) || (quest == null))
        {
            return;
        }
        if (completedQuests.contains(quest))
        {
            return;
        }
        String questIdStr = Integer.toString(quest.questId);
        StormHashMap questProgressDict = questProgressMap.getDictionary(questIdStr);
        if (questProgressDict == null)
        {
            questProgressDict = new StormHashMap();
            questProgressMap.put(questIdStr, questProgressDict);
        }
        int startTime = questProgressDict.getInt("startTime");
        // A start time of 0 means not started, so a quest started at time 0 would be started
        // again.
        if (startTime != 0)
        {
            //Already started
            return;
        }
        GameContextBase context = GameContext.instance();
        int now = context.now();
        questProgressDict.put("startTime", now);
        touchQuest(quest);

        // Only the caller decides whether the server hears about the start. Auto-start quests send
        // it, and implicit starts from progress writes do not.
        if (sendStartEvent)
        {
            ChangeEvent.StartQuest startEvent = new ChangeEvent.StartQuest();
            startEvent.time = now;
            startEvent.questId = quest.questId;
            GameContext.instance().addChangeEvent(startEvent);
        }

        if (quest.tasks == null)
            return;

        for (Object taskIndex : quest.tasks.keySet())
        {
            QuestTask task = (QuestTask)quest.tasks.get((String)taskIndex);
            startTask(task);
        }
    }

    /**
     * Sets up per-task state when the quest starts.
     */
    private void startTask(QuestTask task)
    {
        if (questProgressMap == null || task == null || task.taskType == null) {
            return;
        }

        String questIdStr = Integer.toString(task.questId);
        String taskIndexStr;

        switch (task.taskType)
        {
            case DailyBonus:
                // Daily bonus progress is seeded from the user's current count right away.
                updateDailyBonusCount();
                break;
                
            case NeighborHave:
            case NeighborInvite:
            {
                // A neighbour task with a non-zero delta gets a target relative to the current
                // neighbour count, which is groupSize - 1, as in haveNeighbors. For example,
                // groupSize 4 and delta 2 give a custom target of 5.
                if (task.delta != 0)
                {
                    taskIndexStr = Integer.toString(task.taskIndex);
                    StormHashMap questProgressDict = questProgressMap.getDictionary(questIdStr);
                    StormHashMap customTargetsDict = questProgressDict.getDictionary("customTargets");
                    if (customTargetsDict == null)
                    {
                        customTargetsDict = new StormHashMap();
                        questProgressDict.put("customTargets", customTargetsDict);
                    }

                    customTargetsDict.put(taskIndexStr, GameContext.instance().userInfo.groupSize - 1 + task.delta);
                }
                break;
            }
  
            default:
                break;
        }
    }

    /**
     * Runs on the UI thread after tryToCompleteQuest, so its guards make repeated scheduling
     * harmless. The first run removes the progress entry, and any later run stops at the
     * containsKey check or the completed check.
     */
    private void delayedQuestCompletion(Quest questToComplete)
    {
        if (isCompletedQuest(questToComplete)) {
            return;
        }  
        if (questToComplete.isExpired()) {
            return;
        }
        if (currentQuests == null || !currentQuests.contains(questToComplete))
        {
            return;
        }  
        String questIdStr = Integer.toString(questToComplete.questId);
        if (questProgressMap == null) {
            return;
        }  
        if (!questProgressMap.containsKey(questIdStr)) {
            return;
        }
                    
        // The progress entry is removed before the quest moves to completed, and rewards follow.
        // Later lookups for this quest then read 0.
        questProgressMap.remove(questIdStr);
    
        completedQuests.add(questToComplete);
        currentQuests.remove(questToComplete);

        // Reward: Cash
        UserInfo userInfo = GameContext.instance().userInfo;
        userInfo.cash += (long)questToComplete.rewardCash;

        // Reward: Experience
        userInfo.setExperience(userInfo.experience + questToComplete.rewardExperience);
        
        // Reward: Favor
        userInfo.favorAmount += questToComplete.rewardFavorPoints;

        userInfo.food += questToComplete.rewardFood;

        // Reward: Item
        if (questToComplete.rewardItemId != 0)
        {
            // Reward quantity is at least 1 even when unset or 0.
            int quantity = Math.max(1, questToComplete.rewardItemQuantity);
            BoardManager.instance().storeItem(questToComplete.rewardItemId, quantity);
        }
    
        // Reward: Unlock Item
        if (questToComplete.rewardUnlockItemId != 0) {
            ItemBase rewardItemBase = ItemBase.loadById(questToComplete.rewardUnlockItemId);
            // Only a locked item is force-unlocked.
            if (rewardItemBase != null && !rewardItemBase.isUnlocked()) {
                rewardItemBase.forceUnlock();
            }
        }
    
        GameContextBase context = GameContext.instance();
        ChangeEvent.QuestCompleted questCompletedEvent = new ChangeEvent.QuestCompleted();
        questCompletedEvent.time = context.now();
        questCompletedEvent.questId = questToComplete.questId;
        context.addChangeEvent(questCompletedEvent);
    
        // This local list shadows the completedQuests field.
        ArrayList<Quest> completedQuests = new ArrayList();
        completedQuests.add(questToComplete);
        postNotificationWithCompletedQuests(completedQuests);

    
        // Clearing the guided quest also hides its hint.
        if (activeGuidedQuest() == questToComplete) {
            setActiveGuidedQuest(null);
            CallCenter.getGameActivity().hideHint();
        }

        // Recomputed so the children of the newly completed quest become current.
        updateCurrentQuests();
    }
    
    /**
     * Schedules completion when every task is complete. Any incomplete task stops the check.
     * quest.tasks must not be null here.
     */
    private void tryToCompleteQuest(Quest quest)
    {
        for (Object taskIndex : quest.tasks.keySet())
        {
            QuestTask task = (QuestTask)quest.tasks.get((String)taskIndex);
            if (!isCompleteTask(task))
            {
                return;
            }
        }
        class delayedQuestCompletionRunnable implements Runnable {
            Quest questToComplete;
            delayedQuestCompletionRunnable(Quest questToComplete) {
                this.questToComplete = questToComplete;
            }   
            public void run() {
                delayedQuestCompletion(questToComplete);
            }
        }
        // Deferred to the UI thread, so completion and its rewards happen after the current
        // progress update returns.
        RootAppBase.runOnUiThread(new delayedQuestCompletionRunnable(quest));
    }

    /**
     * Asks the server for installed binaries only when an install task is still open. The reply is
     * handled asynchronously.
     */
    public void getInstalledBinaryList()
    {
        ArrayList<QuestTask> binaryInstallTasks = incompleteTasksForType(QuestTaskType.InstallBinary);
        if (binaryInstallTasks == null || binaryInstallTasks.size() <= 0)
        {
            return;
        }
        StormApi api = StormApi.instance();
        api.getInstalledBinaryList((new StormApiRequestDelegate() {
                @Override
                public void apiCalledWithResult(StormHashMap result) {
                    didReceiveInstalledBinaryList(result);
                }
        }));
        
    }
    
    /**
     * The reply replaces the cached list and is applied at once. It is also reapplied on every
     * refreshTasks.
     */
    private void didReceiveInstalledBinaryList(StormHashMap result) {
        List<Integer> ids = (List<Integer>)result.getArray("ids");
        installedBinaries = ids;
        updateInstalledBinaries();
    }
    
    private void updateInstalledBinaries()
    {
        ArrayList<QuestTask> binaryInstallTasks = incompleteTasksForType(QuestTaskType.InstallBinary);
        ArrayList<QuestTask> progressedTasks = new ArrayList<QuestTask>();
        for (QuestTask task : binaryInstallTasks)
        {
            // task.value is both the binary id looked up and the progress written, so a match
            // completes the task at its default target.
            if (installedBinaries != null && installedBinaries.contains(task.value)) {
                if (setProgress(task.value, task, false, SendQuestTaskChangeEvent.AlwaysSendQT)) {
                    progressedTasks.add(task);
                }
            }
        }

        postNotificationWithProgressedQuestTasks(progressedTasks);
    }

    private void havePopulation()
    {
        if (GameContext.instance().userInfo == null)
        {
            return;
        }
        
        // Population is written as absolute progress and does not start unstarted quests.
        setTasksOfType(QuestTaskType.PopulationHave, null, GameContext.instance().userInfo.population, false);
    }

    /**
     * Writes the same absolute value to every matching incomplete task. Tasks already at that
     * value are not rewritten or reported.
     */
    private void setTasksOfType(QuestTaskType taskType, Item item, int delta, boolean startQuestIfNeeded)
    {
        ArrayList<QuestTask> progressedTasks = new ArrayList<QuestTask>();
        if (item != null)
        {
            item = ItemBase.loadById(item.getUnrotatedItemId());
        }

        ArrayList<QuestTask> currentTasks = incompleteTasksForType(taskType);

        for (QuestTask task : currentTasks)
        {
            if ((item == null) || task.criteriaMatchesItem(item, false))
            {
                int progress = progressForTask(task);
                if (progress != delta)
                {
                    if (setProgress(delta, task, startQuestIfNeeded))
                    {
                        progressedTasks.add(task);
                    }
                }
            }
        }

        postNotificationWithProgressedQuestTasks(progressedTasks);
    }
        
    public void finishBreeding(Item unborn)
    {
        if (unborn == null)
        {
            return;
        }
        incrementTasksOfType(QuestTaskType.AnimalBreedFinish, unborn, 1);
        gainItem(unborn, 1);
    }

    public void finishCrossbreeding(Item unborn)
    {
        if (unborn == null)
        {
            return;
        }
        incrementTasksOfType(QuestTaskType.AnimalCrossbreedFinish, unborn, 1);
        gainItem(unborn, 1);
    }
    
    /**
     * Counts board cells whose item matches the task and is complete and not under construction.
     * Completed tasks are recounted too.
     */
    private void updateHaveOnBoardCompleteItem()
    {
        ArrayList<QuestTask> progressedTasks = new ArrayList<QuestTask>();
        ArrayList<QuestTask> currentTasks = allTasksForType(QuestTaskType.OnBoardCompleteItemHave);
        if (currentTasks == null || currentTasks.size() == 0)
        {
            return;
        }

        for (final QuestTask task : currentTasks)
        {
            int delta = 0;
            for (final Cell cell : GameContext.instance().board.getCells())
            {
                ItemBase rotatedItem = cell.getItem();
                Item item = (ItemBase.loadById(rotatedItem.getUnrotatedItemId()));
                if (cell.stateIsComplete() && !cell.isUnderConstruction() && task.criteriaMatchesItem(item, true)) {
                    delta += 1;
                }    
            }
            int progress = progressForTask(task);
            if (delta != progress)
            {
                if (setProgress(delta, task, false))
                {
                    if (delta != progress && !progressedTasks.contains(task))
                    {
                        progressedTasks.add(task);
                    }
                }
            }
        }
        postNotificationWithProgressedQuestTasks(progressedTasks);
    }
    
    public void haveItem(Item item)
    {
        BoardManager boardManager = BoardManager.instance();
        // Counts cover items both on and off the board.
        HashMap<Integer, Integer> counts = boardManager.onAndOffBoardItemCounts();
        ArrayList<QuestTask> progressedTasks = new ArrayList<QuestTask>();
        Item unrotatedItem = (ItemBase.loadById(item.getUnrotatedItemId()));
        
        ArrayList<QuestTask> currentTasks = allTasksForType(QuestTaskType.ItemHave);
        if (currentTasks.isEmpty())
        {
            return;
        }

        for (QuestTask task : currentTasks)
        {
            // Only tasks matching the changed item are recounted, but the count sums every held
            // item the task criteria match.
            if (task.criteriaMatchesItem(unrotatedItem, true))
            {
                int progress = progressForTask(task);
                int delta = 0;
                for (Integer itemId : counts.keySet())
                {
                    Item testItem = ItemBase.loadById(itemId.intValue());
                    if (task.criteriaMatchesItem(testItem, true))
                    {
                        delta += counts.get(itemId);
                    }
                }
                if (delta != progress)
                {
                    if (setProgress(delta, task, false))
                    {
                        // A lower count is still stored, but only increases are reported.
                        if ((delta != progress) && (delta > progress) && !progressedTasks.contains(task))
                        {
                            progressedTasks.add(task);
                        }
                    }
                }
            }
        }
        postNotificationWithProgressedQuestTasks(progressedTasks);
    }

    /**
     * prevCount is not used. The count is recomputed from holdings.
     */
    public void loseItem(Item item, int prevCount)
    {
        haveItem(item);
        refreshStats();
    }

    /**
     * Account name, display name and Facebook tasks are each set to 1 with a change event sent to
     * the server. They never start a quest.
     */
    public void refreshUserInfo()
    {
        ArrayList<QuestTask> progressedTasks = new ArrayList<QuestTask>();
        UserInfo userInfo = GameContext.instance().userInfo;
        if (userInfo == null)
        {
            return;
        }
        // An empty string counts the same as no name.
        boolean isValid = (userInfo.accountName != null && !userInfo.accountName.isEmpty());
        if (isValid)
        {
            ArrayList<QuestTask> currentTasks = incompleteTasksForType(QuestTaskType.UserHaveS8Id);
            for (QuestTask task : currentTasks)
            {
                if (setProgress(1, task, false, SendQuestTaskChangeEvent.AlwaysSendQT))
                {
                    progressedTasks.add(task);
                }
            }
        }
        isValid = (userInfo.name != null && !userInfo.name.isEmpty());
        if (isValid)
        {
            ArrayList<QuestTask> currentTasks = incompleteTasksForType(QuestTaskType.UserHaveName);
            for (QuestTask task : currentTasks)
            {
                if (setProgress(1, task, false, SendQuestTaskChangeEvent.AlwaysSendQT))
                {
                    progressedTasks.add(task);
                }
            }
        }
        {
            ArrayList<QuestTask> currentTasks = incompleteTasksForType(QuestTaskType.UserFbConnect);
            for (QuestTask task : currentTasks)
            {
                if (setProgress(1, task, false, SendQuestTaskChangeEvent.AlwaysSendQT))
                {
                    progressedTasks.add(task);
                }
            }
        }
        postNotificationWithProgressedQuestTasks(progressedTasks);
        // XP and stat tasks are refreshed after the user-info tasks.
        haveUserXP();

        refreshStats();
    }

    public void haveNeighbors()
    {
        ArrayList<QuestTask> progressedTasks = new ArrayList<QuestTask>();
        if (GameContext.instance().userInfo == null) {
            
            return;
        }
        // groupSize - 1 is used as the neighbour count.
        int delta = GameContext.instance().userInfo.groupSize - 1;
        ArrayList<QuestTask> currentTasks = incompleteTasksForType(QuestTaskType.NeighborHave);

        if (currentTasks == null)
            return;

        for (QuestTask task : currentTasks)
        {
            int progress = progressForTask(task);
            if (delta != progress)
            {
                if (setProgress(delta, task, false, SendQuestTaskChangeEvent.AlwaysSendQT))
                {
                    if ((delta != progress) && (delta > progress) && !progressedTasks.contains(task))
                    {
                        progressedTasks.add(task);
                    }
                }
            }
        }
        postNotificationWithProgressedQuestTasks(progressedTasks);
    }

    public void haveExpansion()
    {
        // Expansion tasks are only evaluated on the home board.
        if (!GameContext.instance().isCurrentBoardHome())
        {
            return;
        }
        
        ArrayList<QuestTask> progressedTasks = new ArrayList<QuestTask>();
        BoardBase board = GameContext.instance().board;
        if (board == null)
        {
            return;
        }

        // With no further expansion available, every block-expansion task is filled to its target.
        if (board.nextExpansion() == null) {
            autoCompleteBlockExpansionQuests();
        }

        int width = board.width;
        int height = board.height;

        ArrayList<QuestTask> currentTasks = incompleteTasksForType(QuestTaskType.Expand);
        for (QuestTask task : currentTasks)
        {
            ArrayList<StormHashMap> alCriteria = task.criteria;
            // Only the first criterion is read. A task with empty criteria would throw here.
            StormHashMap criterion = alCriteria.get(0);
            int criteriaItemId = criterion.getInt("itemId");
            ItemBase targetExpansion = ItemBase.loadById(criteriaItemId);
            // Only expansions with rewardType 1 are handled. rewardValue and rewardValue2 are
            // compared with board width and height, and both must be reached.
            if (targetExpansion != null && targetExpansion.rewardType == ItemBase.ITEM_REWARD_TYPE_EXPAND_BOARD) {
                int rewardValue = targetExpansion.rewardValue;
                int rewardValue2 = targetExpansion.rewardValue2;
                if (width >= rewardValue && height >= rewardValue2) {
                    if (setProgress(1, task, false, SendQuestTaskChangeEvent.AlwaysSendQT))
                    {
                        progressedTasks.add(task);
                    }
                }
            }
            
        }
        
        postNotificationWithProgressedQuestTasks(progressedTasks);
        
    }
    
    private void autoCompleteUpgradeQuests()
    {
        ArrayList<QuestTask> progressedTasks = new ArrayList();
        ArrayList<QuestTask> currentTasks = allTasksForType(QuestTaskType.ItemUpgrade);
        if (currentTasks == null || currentTasks.size() == 0)
        {
            return;
        }
        

        for (QuestTask task : currentTasks)
        {
            if (task == null) {
                continue;
            }
            ArrayList<StormHashMap> alCriteria = task.criteria;
            if (alCriteria == null || alCriteria.size() == 0) {
                continue;
            }
            StormHashMap criterion = task.criteria.get(0);
            int criteriaItemId = criterion.getInt("itemId");
            if (criteriaItemId > 0)
            {
                ItemBase item = ItemBase.loadById(criteriaItemId);
                if (item != null && item.isAnimal()) {
                    // An animal upgrade task is filled to its target once no further upgrade is
                    // available for the item.
                    if (!item.isItemUpgradeAvailable()) {
                        if (setProgress(targetForTask(task), task, false, SendQuestTaskChangeEvent.AlwaysSendQT))
                        {
                            progressedTasks.add(task);
                        }
                    }
                }
            }
        }
        postNotificationWithProgressedQuestTasks(progressedTasks);
    }
    
    private void autoCompleteBlockExpansionQuests()
    {
        ArrayList<QuestTask> progressedTasks = new ArrayList();
        ArrayList<QuestTask> currentTasks = allTasksForType(QuestTaskType.ExpandBlock);
        if (currentTasks == null || currentTasks.size() == 0)
        {
            return;
        }

        for (QuestTask task : currentTasks)
        {
            if (setProgress(targetForTask(task), task, false, SendQuestTaskChangeEvent.AlwaysSendQT))
            {
                progressedTasks.add(task);
            }
        }
        postNotificationWithProgressedQuestTasks(progressedTasks);
    }

    /**
     * Runs only when an assistant is installed. Offense and defense are written as absolute
     * values, and only increases are reported.
     */
    private void refreshStats()
    {
        ArrayList<QuestTask> progressedTasks = new ArrayList<QuestTask>();
        if (assistant != null)
        {
            int offense = assistant.userStatOffense();
            ArrayList<QuestTask> currentTasks = incompleteTasksForType(QuestTaskType.StatOffense);
            for (QuestTask task : currentTasks)
            {
                int progress = progressForTask(task);
                if (setProgress(offense, task, false, SendQuestTaskChangeEvent.AlwaysSendQT))
                {
                    if (offense > progress)
                    {
                        progressedTasks.add(task);
                    }
                }
            }

            int defense = assistant.userStatDefense();
            currentTasks = incompleteTasksForType(QuestTaskType.StatDefense);
            for (QuestTask task : currentTasks)
            {
                int progress = progressForTask(task);
                if (setProgress(defense, task, false, SendQuestTaskChangeEvent.AlwaysSendQT))
                {
                    if (defense > progress)
                    {
                        progressedTasks.add(task);
                    }
                }
            }
        }
        postNotificationWithProgressedQuestTasks(progressedTasks);
    }

    public void levelUp()
    {
        updateCurrentQuests();
    }

    private void haveUserXP()
    {
        setTasksOfType(QuestTaskType.UserHaveXP, null, GameContext.instance().userInfo.experience, false);
    }

    /**
     * Called by GameController for the five data names registered in the constructor.
     */
    public void gameDataDidUpdate(String gameDataName)
    {
        if (gameDataName.equals("userInfo") || gameDataName.equals("quests")) {
            // A user-info or quest reload rebuilds all state through start(). It then rechecks
            // tasks whose conditions may already hold.
            start();
            updateGiftQuests();
            updateUserNameQuests();
            updateS8IdQuests();
        }
        else if (gameDataName.equals("groupMembers")) {
            
            // Need to refresh "Neighbor-Complete Quests"
            haveNeighbors();
        }
        else if (gameDataName.equals("storedItems")) {
            // Stored-item changes only affect holding counts.
            updateHaveItem();
        }
        else if (gameDataName.equals("appConstants")) {
            
            // Hidden quests
            updateCurrentQuests();
        }
    }
    
    /**
     * Re-runs completion for started, unexpired quests that have a task of this type. Quests with
     * no progress entry are skipped.
     */
    public void tryToCompleteQuestsOfType(QuestTaskType taskType) {
        ArrayList<QuestTask> tasks = allTasksForType(taskType);
        if (tasks.isEmpty()) {
            return;
        }
        
        for (QuestTask task : tasks) {
            if (task.quest() == null || task.quest().isExpired()) {
                continue;
            }
            
            String questIdStr = Integer.toString(task.questId);
            StormHashMap questProgressDict = questProgressMap.getDictionary(questIdStr);
            if (questProgressDict == null) {
                continue;
            }
            tryToCompleteQuest(task.quest());
        }
    }

    public void updateGiftQuests() {
        tryToCompleteQuestsOfType(QuestTaskType.GiftSend);
    }
    
    public void updateUserNameQuests() {
        tryToCompleteQuestsOfType(QuestTaskType.UserHaveName);
    }
    
    public void updateS8IdQuests() {
        tryToCompleteQuestsOfType(QuestTaskType.UserHaveS8Id);
    }

    /**
     * Rebuilds currentQuests from the children of completed quests plus uncompleted root quests,
     * filtered by minimum level and tutorial mode. Auto-start quests start with a server event.
     * Other quests are reported as unstarted if they were not current before.
     */
    private void updateCurrentQuests()
    {
        ArrayList<Quest> unstartedQuests = new ArrayList();
        HashSet<Quest> oldCurrentQuests = new HashSet<Quest>(currentQuests);
        // The previous hidden list is kept to report only changes.
        ArrayList<Integer> oldHiddenQuestIds = hiddenQuestIds;
        
        currentQuests = new HashSet<Quest>();
        List<Integer> quests = GameContext.instance().appConstants.hiddenQuestIds;
        if (quests != null) {
            hiddenQuestIds = new ArrayList(quests);
        } else {
            hiddenQuestIds = new ArrayList();
        }
        
        boolean inTutorial = isTutorialMode();
        
        for (Quest c : completedQuests) {
            
            if (c == null) {
                
                continue;
            }

            if (c.childIds == null) {
                continue;
            }

            for (int childId : c.childIds) {
                Quest child = Quest.loadById(childId);
                if (child == null) {
                    continue;
                }
                int userLevel = 0;
                if (GameContext.instance().userInfo != null) {
                    userLevel = GameContext.instance().userInfo.getLevel();
                }
                // During the tutorial only tutorial children qualify. Root quests below also
                // accept guided quests.
                if (!completedQuests.contains(child) && child.minLevel <= userLevel && (!inTutorial || child.isTutorial())) {
                    currentQuests.add(child);
                    if (child.isAutoStart()) {
                        startQuest(child, true);
                    } else if (!oldCurrentQuests.contains(child) || child.isNew()) {
                        unstartedQuests.add(child);
                    }
                }    
            }    
        }

        for (Quest q : Quest.rootQuests()) {
            // This line reads userInfo without the null check used for children above.
            if (!completedQuests.contains(q) && q.minLevel <= GameContext.instance().userInfo.getLevel() && (!inTutorial || q.isTutorial() || q.isGuided())) {
                currentQuests.add(q);
                if (q.isAutoStart()) {
                    startQuest(q, true);
                } else if (!oldCurrentQuests.contains(q)) {
                    unstartedQuests.add(q);
                }    
            }   
        }

        // Ids that were hidden and no longer are get reported as unstarted, so they reappear.
        if (oldHiddenQuestIds != null) {
            for (int qid : oldHiddenQuestIds) {
                if (!hiddenQuestIds.contains(qid)) {
                    Quest q = Quest.loadById(qid);
                    if (q != null && !unstartedQuests.contains(q)) {
                        unstartedQuests.add(q);
                    }    
                }    
            }
        }

        // Only ids newly added to the hidden list are reported as hidden.
        ArrayList<Quest> newHiddenQuests = new ArrayList();
        if (hiddenQuestIds != null) {
            for (int qid : hiddenQuestIds) {
                if (oldHiddenQuestIds != null && oldHiddenQuestIds.contains(qid)) {
                    continue;
                }
                Quest q = Quest.loadById(qid);
                if (q != null && !newHiddenQuests.contains(q)) {
                    newHiddenQuests.add(q);
                }    
            }    
        }

        postNotificationWithUnstartedQuests(unstartedQuests);
        postNotificationWithHiddenQuests(newHiddenQuests);
       
    }

    public void updateHaveItem()
    {
        BoardManager boardManager = BoardManager.instance();
        HashMap<Integer, Integer> counts = boardManager.onAndOffBoardItemCounts();
        ArrayList<QuestTask> progressedTasks = new ArrayList<QuestTask>();

        ArrayList<QuestTask> currentTasks = allTasksForType(QuestTaskType.ItemHave);
        // Gift-receive tasks are measured like item-have tasks, by current holdings of matching
        // items.
        currentTasks.addAll(allTasksForType(QuestTaskType.GiftReceive));
        if (currentTasks.isEmpty())
        {
            return;
        }

        for (QuestTask task : currentTasks)
        {
            int progress = progressForTask(task);
            int delta = 0;
            for (Integer itemId : counts.keySet())
            {
                Item testItem = ItemBase.loadById(itemId.intValue());
                if (task.criteriaMatchesItem(testItem, true))
                {
                    delta += counts.get(itemId).intValue();
                }
            }
            if (delta != progress)
            {
                // The server is only told once the task becomes complete.
                if (setProgress(delta, task, false, SendQuestTaskChangeEvent.SendQTOnTaskCompletion))
                {
                    if ((delta != progress) && (delta > progress) && !progressedTasks.contains(task))
                    {
                        progressedTasks.add(task);
                    }
                }
            }
        }

        // Breeding tasks are auto-filled when enough of the target animal is held.
        ArrayList<QuestTask> animalBreedAndCrossbreedTasks = new ArrayList();
        animalBreedAndCrossbreedTasks.addAll(incompleteTasksForType(QuestTaskType.AnimalBreedStart));
        animalBreedAndCrossbreedTasks.addAll(incompleteTasksForType(QuestTaskType.AnimalBreedFinish));
        animalBreedAndCrossbreedTasks.addAll(incompleteTasksForType(QuestTaskType.AnimalCrossbreedStart));
        animalBreedAndCrossbreedTasks.addAll(incompleteTasksForType(QuestTaskType.AnimalCrossbreedFinish));
        
        for (QuestTask task : animalBreedAndCrossbreedTasks)
        {
            boolean isCrossbreedTask = false;
            if (task.taskType == QuestTaskType.AnimalCrossbreedStart || task.taskType == QuestTaskType.AnimalCrossbreedFinish) {
                isCrossbreedTask = true;
            }
            ArrayList<StormHashMap> alCriteria = task.criteria;
            if (alCriteria != null && alCriteria.size() == 1) {

                StormHashMap criteria = task.criteria.get(0);
                int itemId = criteria.getInt("itemId");
                // Only tasks with exactly one criterion naming a held item are considered.
                if (itemId <= 0 || counts.get(itemId) == null) {
                    continue;
                }
                int animalCount = counts.get(itemId);
                // Four of the animal fill any breeding task, and two are enough for crossbreeding
                // tasks.
                if ((animalCount >= 4) || (isCrossbreedTask && animalCount >= 2)) {
                    if (setProgress(targetForTask(task), task, false, SendQuestTaskChangeEvent.SendQTOnTaskCompletion)) {
                        progressedTasks.add(task);
                    }
                }
               
            }
        }
        
        postNotificationWithProgressedQuestTasks(progressedTasks);
    }

    public void haveCitizen(Item item, int level) {
    }

    public void updateCitizenAtLevel(int level, Item item)
    {
        haveCitizen(item, level);
        refreshStats();
    }

    public void updateHaveCitizen() {
    }
    
    /**
     * Sets citizen-gain and finish-breeding tasks to 1 or 0, depending on whether any criteria
     * item has enough citizens on the board. The thresholds are 2 for citizen gain and 3 for
     * finish breeding.
     */
    public void updateCitizensAlreadyOnBoard()
    {
        BoardManager boardManager = BoardManager.instance();
        HashMap<String, Integer> citizenCounts = boardManager.numberOfCitizensForEachCitizenType();
        if (citizenCounts == null || citizenCounts.size() <= 0){
            return;
        }

        ArrayList<QuestTask> currentTasks = allTasksForType(QuestTaskType.CitizenGain);
        if (currentTasks == null) {
            currentTasks = new ArrayList();
        }
        ArrayList<QuestTask> currentTasksFinishBreed = allTasksForType(QuestTaskType.AnimalBreedFinish);
        if (currentTasksFinishBreed != null) {
            currentTasks.addAll(currentTasksFinishBreed);
        }
      
        if (currentTasks.size() == 0)
        {
            return;
        }
        
        ArrayList<QuestTask> progressedTasks = new ArrayList();
        for (QuestTask task : currentTasks) {
            boolean citizenCountMoreThanTwo = false;
            int progress = progressForTask(task);
            for (StormHashMap criteria : task.criteria) {
                int itemId = criteria.getInt("itemId");
                // Counts are keyed by the item id as a string.
                int count = citizenCounts.get(Integer.toString(itemId));
                if ((count >= 2 && task.taskType == QuestTaskType.CitizenGain) ||
                    (count >= 3 && task.taskType == QuestTaskType.AnimalBreedFinish))
                {
                    citizenCountMoreThanTwo = true;
                    break;
                }
            }

            int delta = citizenCountMoreThanTwo ? 1 : 0;

            if (delta != progress)
            {
                // Progress can drop back to 0 here, and any change is reported, not only
                // increases.
                if (setProgress(delta, task, false, SendQuestTaskChangeEvent.NeverSendQT))
                {
                    if (!progressedTasks.contains(task))
                    {
                        progressedTasks.add(task);
                    }
                }
            }
        }
        
        postNotificationWithProgressedQuestTasks(progressedTasks);
        return;
    }
    
    /**
     * Each rating task reads its criterion "category" as an index into ratings. It defaults to 0,
     * and a category past the end writes 0. These writes may start the quest.
     */
    public void updateBoardRating(List<Float> ratings)
    {
        ArrayList<QuestTask> currentTasks = incompleteTasksForType(QuestTaskType.StatRating);
        for (QuestTask task : currentTasks) {
            int category = 0;
            if (task != null && task.criteria != null && task.criteria.size() > 0)
            {
                StormHashMap criteria = task.criteria.get(0);
                if (criteria != null)
                {
                    category = criteria.getInt("category");
                }
            }
            if (category < ratings.size()) {
                setProgress(ratings.get(category).intValue(), task, true, SendQuestTaskChangeEvent.NeverSendQT);
            } else {
                setProgress(0, task, true, SendQuestTaskChangeEvent.NeverSendQT);
            }
        }
    }

    //*************
    //*** Event processing ***

    public void upgradeItem(Item item)
    {
        incrementTasksOfType(QuestTaskType.ItemUpgrade, item, 1);
    }

    public void placeItem(Item item)
    {
        incrementTasksOfType(QuestTaskType.ItemPlace, item, 1);
    }

    public void gainCitizen(Item citizen)
    {
        incrementTasksOfType(QuestTaskType.CitizenGain, citizen, 1);
    }

    /**
     * Like incrementTasksOfType, but the criteria also check the evolution level.
     */
    public void completeEvolution(Item item, int level)
    {
        ArrayList<QuestTask> progressedTasks = new ArrayList<QuestTask>();
        if (item != null)
        {
            item = ItemBase.loadById(item.getUnrotatedItemId());
        }

        ArrayList<QuestTask> currentTasks = incompleteTasksForType(QuestTaskType.CitizenCompleteEvolution);

        for (QuestTask task : currentTasks)
        {
            if ((item == null) || task.criteriaMatchesItem(item, level))
            {
                if (incrementProgress(1, task))
                {
                    progressedTasks.add(task);
                }
            }
        }

        postNotificationWithProgressedQuestTasks(progressedTasks);
    }

    public void receiveItem(Item item)
    {
        if (item == null)
        {
            return;
        }
        incrementTasksOfType(QuestTaskType.GiftReceive, item, 1);
    }

    public void requestItem(Item item)
    {
        if (item == null)
        {
            return;
        }
        incrementTasksOfType(QuestTaskType.GiftRequest, item, 1);
    }

    public void sendItem(Item item, int quantity)
    {
        if (item == null)
        {
            return;
        }
        incrementTasksOfType(QuestTaskType.GiftSend, item, quantity);
    }
    
    public void spendCash(int cash, Item item)
    {
        if (item == null)
        {
            return;
        }
        incrementTasksOfType(QuestTaskType.SpendItems, item, cash);
    }

    /**
     * Here the gift id fills the mission-id slot for criteria matching.
     */
    public void watchRewardedVideoAds(int giftId)
    {
        incrementTasksOfType(QuestTaskType.WatchRewardedVideoAds, giftId, 1);
    }
    
    public void changeAvatarItem(Item item)
    {
        if (item == null)
        {
            return;
        }
        incrementTasksOfType(QuestTaskType.AvatarChange, item, 1);
    }

    public void waterItem(Item item)
    {
        incrementTasksOfType(QuestTaskType.Water, item, 1);
    }

    public void clearFoliage(Item item)
    {
        incrementTasksOfType(QuestTaskType.ClearFoliage, item, 1);
    }

    public void collectMicroTappable()
    {
        incrementTasksOfType(QuestTaskType.CollectMicrotappable, null, 1);
    }
    
    public void expandBlock() {
        incrementTasksOfType(QuestTaskType.ExpandBlock, null, 1);
    }
    
    public void movedCitizenTo(Item item)
    {
        incrementTasksOfType(QuestTaskType.CitizenMove, item, 1);
    }

    private void movedSpecificCitizenToFunRoom(Item citizenBase)
    {
        incrementTasksOfType(QuestTaskType.SpecificCitizenToFunRoom, citizenBase, 1);
    }

    public void feedAnimal(Item animal)
    {
        incrementTasksOfType(QuestTaskType.AnimalFeed, animal, 1);
    }

    public void fertilizeItem(Item item)
    {
        if (item == null)
        {
            return;
        }
        incrementTasksOfType(QuestTaskType.Fertilize, item, 1);
    }

    public void visitCommunity()
    {
        incrementTasksOfType(QuestTaskType.VisitCommunity, null, 1);
    }

    /**
     * Counts each distinct neighbour once per task. Only the part before the first "/" is used as
     * the id.
     */
    public void visitNeighbor(String neighborId)
    {
        if (neighborId == null)
        {
            return;
        }
        String[] checks = neighborId.split("/");
        neighborId = checks[0];
        
        
        ArrayList<QuestTask> progressedTasks = new ArrayList<QuestTask>();
        ArrayList<QuestTask> currentTasks = incompleteTasksForType(QuestTaskType.VisitNeighbor);
        for (QuestTask task : currentTasks)
        {
            String tracking = (String)trackingForTask(task);
            if (tracking == null)
            {
                tracking = "";
            }
            // Tracking is a ";"-joined list of ids already counted. Appending "b" to ";a" gives
            // ";a;b".
            ArrayList<String> friendIds = new ArrayList<String>(Arrays.asList(tracking.split(";")));
            if ((neighborId != null) && !friendIds.contains(neighborId))
            {
                setTracking(tracking + ";" + neighborId, task);
                if (incrementProgress(1, task) && !progressedTasks.contains(task))
                {
                    progressedTasks.add(task);
                }
            }
        }
        postNotificationWithProgressedQuestTasks(progressedTasks);
    }

    public void waterNeighborItem(Item item)
    {
        incrementTasksOfType(QuestTaskType.WaterNeighbor, item, 1);
    }

    /**
     * A neighbour's item counts for both the neighbour task and the general watering task.
     */
    public void waterItem(Item item, ProfileInfo profile)
    {
        if (profile == null)
        {
            return;
        }
        // If the user is a neighbor, increment both the general quest and the neighbor quest
        if (GameContext.instance().userInfo.isNeighborProfile(profile))
        {
            waterNeighborItem(item);
        }
        waterItem(item);
    }

    public void visitProfile(ProfileInfo profile)
    {
        if (GameContext.instance().userInfo.isNeighborProfile(profile))
        {
            visitNeighbor(profile.profileId);
        }
        else
        {
            visitCommunity();
        }
    }
    
    /**
     * Buys a task's completion with cash. costInCash becomes the stored progress, and the cash is
     * deducted only if the affordability check passes and the write succeeds.
     */
    public void spendCash(int costInCash, int questId, int taskIndex)
    {
        Quest quest = Quest.loadById(questId);
        if (quest != null)
        {
            QuestTask task = quest.taskAtIndex(taskIndex);
            if (task != null)
            {
                ArrayList uses = new ArrayList(2);
                uses.add(task.questId);
                uses.add(task.taskType.value());
                // The && short-circuits, so no progress is written when the user cannot afford it.
                if (PurchaseManager.instance().checkIfUserCanAfford(PurchaseManager.PurchaseType.COMPLETE_QUEST_TASK, costInCash, PurchaseManager.CurrencyType.CASH, uses) && setProgress(costInCash, task, true, SendQuestTaskChangeEvent.AlwaysSendQT))
                {
                    // Flush cached cash changes if the cost exceeds the cash left after them
                    long cashDelta = BoardManager.instance().cachedCashDelta();
                    if (costInCash > GameContext.instance().userInfo.cash - cashDelta) {
                        BoardManager.instance().flushCachedQuantityChanges();
                    }
                    GameContext.instance().userInfo.cash -= costInCash;
                    ArrayList<QuestTask> progressedTasks = new ArrayList<QuestTask>();
                    progressedTasks.add(task);
                    postNotificationWithProgressedQuestTasks(progressedTasks);
                }
            }
        }
    }
    /**
     * Counts complete, finished cells holding exactly this base item and writes that count to each
     * matching task.
     */
    public void haveOnBoardCompleteItem(Item item)
    {
        ArrayList<QuestTask> progressedTasks = new ArrayList<QuestTask>();
        Item unrotatedItem = ItemBase.loadById(item.getUnrotatedItemId());
        ArrayList<QuestTask> currentTasks = allTasksForType(QuestTaskType.OnBoardCompleteItemHave);
        if (currentTasks == null || currentTasks.size() == 0)
        {
            return;
        }

        int delta = 0;
        for (final Cell cell : GameContext.instance().board.getCells()) {
            ItemBase givenItem = ItemBase.loadById(cell.getItem().getUnrotatedItemId());
            if (givenItem.id == unrotatedItem.id && cell.stateIsComplete() && !cell.isUnderConstruction()) {
                delta += 1;
            }    
        }

        for (QuestTask task : currentTasks)
        {
            if (task.criteriaMatchesItem(unrotatedItem, true))
            {
                int progress = progressForTask(task);
                if (delta != progress)
                {
                    if (setProgress(delta, task, false))
                    {
                        if ((delta != progress) && !progressedTasks.contains(task))
                        {
                            progressedTasks.add(task);
                        }
                    }
                }
            }
        }
        postNotificationWithProgressedQuestTasks(progressedTasks);
    }
    
    public void inviteNeighbor()
    {
        ArrayList<QuestTask> progressedTasks = new ArrayList<QuestTask>();
        ArrayList<QuestTask> currentTasks = incompleteTasksForType(QuestTaskType.NeighborInvite);
        for (QuestTask task : currentTasks)
        {
            int progress = progressForTask(task);
            // Each invite adds 1 and sends the new value to the server.
            int delta = progress + 1;
            if (setProgress(delta, task, false, SendQuestTaskChangeEvent.AlwaysSendQT))
            {
                progressedTasks.add(task);
            }
        }
        postNotificationWithProgressedQuestTasks(progressedTasks);
    }
    
    public void startMission(int missionId)
    {
        incrementTasksOfType(QuestTaskType.MissionStart, missionId, 1);
    }
    
    public void finishMission(int missionId)
    {
        incrementTasksOfType(QuestTaskType.MissionFinish, missionId, 1);
    }

    public void fightVictory(int level)
    {
        incrementTasksOfType(QuestTaskType.FightVictory, level);
    }

    public void fightRob(int level)
    {
        incrementTasksOfType(QuestTaskType.FightRob, level);
    }
    
    public void gainItem(Item item, int count)
    {
        incrementTasksOfType(QuestTaskType.ItemGain, item, count);
        haveItem(item);
        refreshStats();
    }
    
    public void startBreeding(Item egg)
    {
        if (egg == null)
        {
            return;
        }
        incrementTasksOfType(QuestTaskType.AnimalBreedStart, egg, 1);
    }

    public void startContract(Item contract)
    {
        incrementTasksOfType(QuestTaskType.ContractStart, contract, 1);
    }

    public void harvestContract(Item contract)
    {
        // In the farm game variant, contract harvests during the tutorial count toward nothing.
        if (TutorialParser.instance().isUserInTutorial() && RootAppBase.FARM_STORY())
            return;
        
        incrementTasksOfType(QuestTaskType.ContractHarvest, contract, 1);
        // Besides the plain harvest count, each distinct contract item counts once.
        harvestContractUnique(contract);
    }

    public void harvestContractUnique(Item contractItem)
    {
        ArrayList<QuestTask> progressedTasks = new ArrayList<QuestTask>();
        ArrayList<QuestTask> currentTasks = incompleteTasksForType(QuestTaskType.ContractHarvestUnique);
        for (QuestTask task : currentTasks)
        {
            String tracking = (String)trackingForTask(task);
            if (tracking == null)
            {
                tracking = "";
            }
            ArrayList<String> friendIds = new ArrayList<String>(Arrays.asList(tracking.split(";")));
            String trackingItemId = String.valueOf(contractItem.id);
            if (!friendIds.contains(trackingItemId))
            {
                // Uses the same ";"-joined tracking format as visitNeighbor, holding item ids
                // instead of neighbour ids.
                setTracking((new StringBuffer(tracking)).append(";").append(trackingItemId).toString(), task);
                if (incrementProgress(1, task) && !progressedTasks.contains(task))
                {
                    progressedTasks.add(task);
                }
            } 
        }
        postNotificationWithProgressedQuestTasks(progressedTasks);
    }
    
    public void startCrossbreeding(Item firstParent)
    {
        if (firstParent == null) {
            return;
        }
        incrementTasksOfType(QuestTaskType.AnimalCrossbreedStart, firstParent, 1);
    }

    /**
     * The user's daily bonus count is written as absolute progress and may start the quest.
     */
    public void updateDailyBonusCount() {

        ArrayList<QuestTask> currentTasks = incompleteTasksForType(QuestTaskType.DailyBonus);
        for (QuestTask task : currentTasks) {
            setProgress(GameContext.instance().userInfo.dailyBonusCount, task, true, SendQuestTaskChangeEvent.AlwaysSendQT);
        }
    }
    
    /**
     * Rebuilds completed quests and progress from userInfo. Null inputs are treated as empty. Ids
     * that no longer load are dropped.
     */
    public void start()
    {
        ArrayList<Integer> completedQuestIds = GameContext.instance().userInfo.completedQuestIds; 
        AbstractMap loadedProgressMap = GameContext.instance().userInfo.questProgressMap;

        if (completedQuestIds == null) {
            completedQuestIds = new ArrayList<Integer>();
        }
        if (loadedProgressMap == null) {
            loadedProgressMap = new StormHashMap();
        }
        completedQuests = new HashSet(completedQuestIds.size());
        
        for (int questId : completedQuestIds) {
            Quest quest = Quest.loadById(questId);
            if (quest != null) {
                completedQuests.add(quest);
            }    
        }
        
        // Keep progress only for quests that can still be loaded
        questProgressMap = new StormHashMap();
        for (Object key : loadedProgressMap.keySet()) {
            String questIdStr = (String)key;
            // Progress keys must be decimal quest ids, or Integer.valueOf throws.
            int questId = Integer.valueOf(questIdStr);
            Quest quest = Quest.loadById(questId);
            if (quest != null) {

                // The loaded inner maps are placed in as they are, so later edits write into the
                // same objects userInfo refers to.
                questProgressMap.put(questIdStr, loadedProgressMap.get(questIdStr));
            }    
        }
        // Current quests are rebuilt before the install-list request and the delayed refresh,
        // since both read them.
        updateCurrentQuests();
     
        getInstalledBinaryList();

        final int delay = 1000;
        Runnable r = new Runnable() {
            public void run() {
                refreshTasks();
            }
        };
        // Task refresh runs about one second later, through a Handler bound to the calling
        // thread's Looper. start() must therefore run on a thread that has one.
        new Handler().postDelayed( r, delay );
    }

    private void touchQuest(Quest quest)
    {
        lastTouchedTimeByQuestId.put(Integer.toString(quest.questId), GameContext.instance().now());
    }
    
    public int lastTouchedTimeForQuest(Quest quest) {
        return lastTouchedTimeByQuestId.getInt(Integer.toString(quest.questId));
    }

    /**
     * Closes an expired quest. Costless quests are only reported and refreshed. Otherwise the
     * chain reward can be bought with favour points. The quest and the rest of its chain are then
     * marked completed.
     */
    public void finishExpiredQuest(Quest quest, boolean shouldStoreExpiredChainRewardItem) {
        
        if (quest == null) {
            
            return;
        }
        
        if (quest.isCostlessExpiredQuest()) {
            
            // No cleanup costs or reward
        }
        else {
            
            if (shouldStoreExpiredChainRewardItem) {
                
                // Charge for reward item
                int cost = quest.expiredChainRewardCost();
                
                ArrayList uses = new ArrayList();
                uses.add(quest.questId);
                uses.add(quest.chainRewardItemId());
                // If the user cannot afford the reward, nothing changes and no notification is
                // sent.
                if (!PurchaseManager.instance().checkIfUserCanAfford(PurchaseManager.PurchaseType.FINISH_EXPIRED_QUEST, cost, PurchaseManager.CurrencyType.FAVORPOINTS, uses)) {
                    return;
                }
                GameContext.instance().userInfo.adjustFavorAmount(cost);
                
                // Store one if we don't have the item; increment quantity by 1 otherwise
                ItemBase itemBase = ItemBase.loadById(quest.chainRewardItemId());
                if (itemBase != null) {
                    HashMap<String, UserItem> storedItems = GameContext.instance().storedItems();
                    int itemId = itemBase.getUnrotatedItemId();
                    
                    // Stored items are keyed by the unrotated item id as a string. An existing
                    // entry gains 1, and a missing one is created with count 1.
                    UserItem userItem = storedItems.get(Integer.toString(itemId));
                    if (userItem != null) {
                        ++userItem.count;
                        userItem.lastStoredTime = GameContext.instance().now();
                    }
                    else {
                        
                        userItem = new UserItem();
                        
                        userItem.itemId = itemId;
                        userItem.count = 1;
                        userItem.giftName = "";
                        userItem.lastStoredTime = GameContext.instance().now();
                        
                        storedItems.put(Integer.toString(itemId), userItem);
                    }
                }
            }
        
            GameContextBase context = GameContext.instance();
            ChangeEvent.FinishExpiredQuest finishEvent = new ChangeEvent.FinishExpiredQuest();
            finishEvent.time = context.now();
            finishEvent.questId = quest.questId;
            finishEvent.buyReward = shouldStoreExpiredChainRewardItem;
            context.addChangeEvent(finishEvent);
            
            String questIdStr = Integer.toString(quest.questId);
            questProgressMap.remove(questIdStr);
            completedQuests.add(quest);
            currentQuests.remove(quest);
            
            if (quest.chainName != null) {
                // Complete the following quests of the same chain
                Quest q = quest;
                // Walks down the chain by taking, at each step, the first child with the same
                // chainName. The walk stops when no such child exists.
                while(true) {
                    
                    boolean found = false;
                    // Iterate over chain childIds
                    if (q.childIds != null) {
                        for (Integer childQuestId : q.childIds) {
                            
                            Quest childChainLink = Quest.loadById(childQuestId);
                            if (childChainLink == null) {
                                continue;
                            }
                            if (!quest.chainName.equals(childChainLink.chainName)) {
                                continue;
                            }
                            
                            questIdStr = Integer.toString(childChainLink.questId);
                            questProgressMap.remove(questIdStr);
                            completedQuests.add(childChainLink);
                            currentQuests.remove(childChainLink);
                            q = childChainLink;
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        break;
                    }
                }
            }
        }
        
        // The expired notification is posted on both paths, including for costless quests.
        ArrayList<Quest> quests = new ArrayList();
        quests.add(quest);
        postNotificationWithExpiredQuests(quests);
        
        updateCurrentQuests();
    }

    public void requestRefreshingCurrentQuests() {
        updateCurrentQuests();
    }

    /**
     * With an assistant installed, a non-null quest starts guidance, and null hides the hint.
     */
    public void setActiveGuidedQuest(Quest quest) {
        activeGuidedQuest = quest;
        if (assistant != null) {
            if (quest != null) {
                assistant.startGuidedQuest(quest);
            }
            else {
                CallCenter.getGameActivity().hideHint();
            }
        }
    }
    
    public Quest activeGuidedQuest() {
        return activeGuidedQuest;
    }
    
    public void tutorialEnded() {

        updateCurrentQuests();
    }

    public HashMap<String, Quest> allQuestsWithCustomType(Quest.CustomType customType) {
        
        HashSet<Quest> currentQuestsWithType = currentQuestsWithCustomType(customType);
        HashSet<Quest> completedQuestsWithType = completedQuestsWithCustomType(customType);
        
        // Keyed by quest id string. A quest in both sets keeps the completed copy, because that
        // copy is put last.
        HashMap<String, Quest> allQuests = new HashMap<String, Quest>();
        for (Quest q : currentQuestsWithType) {
            allQuests.put(String.valueOf(q.questId), q);
        }
        for (Quest q : completedQuestsWithType) {
            allQuests.put(String.valueOf(q.questId), q);
        }
        
        return allQuests;
    }
    
    public HashSet<Quest> completedQuestsWithCustomType(Quest.CustomType customType) {

        HashSet<Quest> questsWithType = new HashSet<Quest>();
        for (Quest q : completedQuests) {
            if (q.customType == customType) {
                questsWithType.add(q);
            }
        }
        
        return questsWithType;
    }
    
    public HashSet<Quest> currentQuestsWithCustomType(Quest.CustomType customType) {

        HashSet<Quest> questsWithType = new HashSet<Quest>();
        for (Quest q : currentQuests) {
            if (q.customType == customType) {
                questsWithType.add(q);
            }
        }
        
        return questsWithType;
    }
    
    public HashSet<Integer> currentMissionIds() {

        HashSet<Integer> ids = new HashSet<Integer>();
        ArrayList<QuestTask> tasks = incompleteTasksForType(QuestTaskType.MissionFinish);
        for (QuestTask task : tasks) {

            ArrayList<StormHashMap> alCriteria = task.criteria;
            if (alCriteria == null || alCriteria.size() == 0) {
                continue;
            }

            for (StormHashMap criterion : alCriteria)
            {
                // Only the first positive itemId of each task is taken as its mission id.
                int missionId = criterion.getInt("itemId");
                if (missionId > 0) {
                    ids.add(missionId);
                    break;
                }
            }
        }

        return ids;
    }

    public int currentQuestCount() {

        return currentQuests.size();
    }

    /**
     * This returns the live set. updateCurrentQuests replaces it, so a caller holding it sees the
     * old set afterwards.
     */
    public HashSet<Quest> currentQuests() {
        return currentQuests;
    }

    public static class Notification {
        
        public static final String COMPLETED_QUESTS = "completedQuests";
        public static final String UNSTARTED_QUESTS = "unstartedQuests";
        public static final String PROGRESSED_QUEST_TASKS = "progressedQuestTasks";
        public static final String HIDDEN_QUESTS = "hiddenQuests";
        public static final String EXPIRED_QUESTS = "expiredQuests";

        private String name;
        private StormHashMap info;

        public Notification(String name, StormHashMap info) {
            this.name = name;
            this.info = info;
        }
        public StormHashMap info() {
            return info;
        }
        public String name() {
            return name;
        }
    }
    
    /**
     * Controls when setProgress sends a QuestTask change event: on every write, only when the
     * write leaves the task complete, or never.
     */
    public enum SendQuestTaskChangeEvent {
        AlwaysSendQT,
        SendQTOnTaskCompletion,
        NeverSendQT,
    }
    
    public interface QuestManagerAssistant {
        
        int userStatOffense();
        int userStatDefense();
        void startGuidedQuest(Quest quest);
    }
    
    public interface NotificationObserver {        
        void questManagerNotification(Notification notification);
    }
}
