package com.belratix.dolphin.model;

import java.util.EnumSet;

/**
 * Task types keyed by numeric codes grouped in tens. The codes, not the ordinals, are what
 * valueOf(int) matches against.
 */
public enum QuestTaskType
{
    // Board tasks
    ItemGain(10), ItemHave(11), ItemPlace(12), ItemUpgrade(13), OnBoardCompleteItemHave(14),

    // Contract tasks
    ContractStart(20), ContractHarvest(21), ContractMastery(22), ContractHarvestUnique(23),

    // Watering tasks
    WaterNeighbor(30),Water(31),

    // Visit tasks
    VisitNeighbor(40), VisitCommunity(41),

    // Gift tasks
    GiftSend(50), GiftReceive(51),GiftRequest(52),

    // User tasks
    UserHaveName(60), UserHaveS8Id(61), UserFbConnect(62),UserHaveXP(63),

    // User stat tasks
    StatKarma(70), StatRating(71), StatOffense(72), StatDefense(73),

    // Expand tasks
    Expand(80), ExpandBlock(81),

    // Fertilize tasks
    Fertilize(90),

    // Spend tasks
    SpendCoins(100), SpendItems(101),

    // Neighbor tasks
    NeighborHave(110), NeighborInvite(111),

    // Avatar tasks
    AvatarChange(120),

    // DailyBonus tasks
    DailyBonus(130),

    // Animal husbandry tasks
    AnimalFeed(140), AnimalBreedStart(141), AnimalBreedFinish(142), AnimalCrossbreedStart(143), AnimalCrossbreedFinish(144),

    // Binary tasks
    InstallBinary(150),LevelUpBinary(151),LoginBinary(152),

    // Fight tasks
    FightVictory(160),FightRob(161),FightHitlistKill(162),

    // Bank tasks
    DepositCoins(170),

    // Mission tasks
    MissionStart(180), MissionFinish(181),

    // Citizen tasks
    CollectMicrotappable(190), CitizenGain(191), CitizenMove(192), CitizenLevel(193), ClearFoliage(194), CitizenCompleteEvolution(195), PopulationHave(196),

    // Interior Tasks
    SpecificCitizenToFunRoom(200),

    // Advertisement Tasks
    WatchRewardedVideoAds(205);


    private int value;

    QuestTaskType(int value)
    {
        this.value = value;
    }

    public int value()
    {
        return value;
    }


    /**
     * Linear scan over all constants. Returns null for an unknown code instead of throwing.
     */
    public static QuestTaskType valueOf(int taskType)
    {
        for (QuestTaskType qt : EnumSet.allOf(QuestTaskType.class))
        {
            if (qt.value() == taskType)
            {
                return qt;
            }
        }
        return null;
    }

    /**
     * Throws NullPointerException when given null.
     */
    public static int valueOf(QuestTaskType taskType)
    {
        return taskType.value;
    }

}
