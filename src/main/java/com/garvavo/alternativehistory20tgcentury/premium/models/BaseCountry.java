/*
 * Holds one country's area, sea access, votes, army units and four resource groups, and reads and
 * writes resources through a single string key. getResourcesByType and setResourcesByType map the
 * key through IndustryType.getInd to the army list, the military, food or fossil group, or main
 * resources. Each write is saved at once through a repository, and the add and dec helpers read
 * the current value, change it, then write it back. Army totals can be taken net of invaders
 * (InvasionController) and of units sent to allies (AlliedArmyController). Writes to the player's
 * own country, found by comparing id with PlayerCountry, also update army maintenance and
 * missions.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.controllers.AlliedArmyController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.InvasionController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.MissionsController;
import com.garvavo.alternativehistory20tgcentury.premium.enums.ArmyUnitType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.IndustryType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.MissionType;
import com.garvavo.alternativehistory20tgcentury.premium.enums.OtherResourceType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ResourcesCountry;
import com.garvavo.alternativehistory20tgcentury.premium.repository.ArmyUnitRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DatabaseHelper;
import com.garvavo.alternativehistory20tgcentury.premium.repository.DomesticResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.FossilResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MainResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.MilitaryResourcesRepository;
import com.garvavo.alternativehistory20tgcentury.premium.repository.PlayerCountryRepository;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.List;

public class BaseCountry implements ResourcesCountry {

    protected int votes = 0;

    /**
     * Compared with PlayerCountry's id to decide whether a change is for the player. That choice
     * sets the save path and whether maintenance and missions are touched.
     */
    protected int id;

    protected BigInteger area;
    protected boolean seaAccess;

    /**
     * Must be set before any army method runs, since every one of them iterates this list without
     * a null check.
     */
    protected List<ArmyUnit> armyUnits;

    protected MainResources mainResources;
    protected FossilResources fossilResources;
    protected DomesticResources domesticResources;
    protected MilitaryResources militaryResources;


    public BigInteger getArea() {
        return area;
    }

    public void setArea(BigInteger area) {
        this.area = area;
    }

    public boolean isSeaAccess() {
        return seaAccess;
    }

    public void setSeaAccess(boolean seaAccess) {
        this.seaAccess = seaAccess;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    @Override
    public DomesticResources getDomesticResources() {
        return domesticResources;
    }

    public void setDomesticResources(DomesticResources domesticResources) {
        this.domesticResources = domesticResources;
    }

    public FossilResources getFossilResources() {
        return fossilResources;
    }

    public void setFossilResources(FossilResources fossilResources) {
        this.fossilResources = fossilResources;
    }

    @Override
    public MainResources getMainResources() {
        return mainResources;
    }

    public void setMainResources(MainResources mainResources) {
        this.mainResources = mainResources;
    }


    public MilitaryResources getMilitaryResources() {
        return militaryResources;
    }

    public void setMilitaryResources(MilitaryResources militaryResources) {
        this.militaryResources = militaryResources;
    }


    public void setArmyUnits(List<ArmyUnit> armyUnits) {
        this.armyUnits = armyUnits;
    }

    public List<ArmyUnit> getArmyUnits() {
        return armyUnits;
    }

    /**
     * Scans from the last entry to the first, so if two units share a type the later one wins.
     * Returns null when no unit matches, and the add, dec and net-count methods dereference the
     * result directly, so the type must be present.
     */
    public ArmyUnit getArmyUnitByType(ArmyUnitType armyUnitType) {
        for (int i = armyUnits.size() - 1; i >= 0; i--) {
            ArmyUnit armyUnit = armyUnits.get(i);
            if (armyUnit.getType().equals(armyUnitType)) {
                return armyUnit;
            }
        }
        return null;
    }

    /**
     * Changes only the last unit of the matching type, because of the break, and does nothing if
     * none matches. A negative amount is clamped to zero, so -3 is stored as "0". The amount is
     * kept as its String.valueOf text.
     */
    public void setArmyUnitByType(ArmyUnitType armyUnitType, BigDecimal amount) {
        for (int i = armyUnits.size() - 1; i >= 0; i--) {
            ArmyUnit armyUnit = armyUnits.get(i);
            if (armyUnit.getType().equals(armyUnitType)) {
                armyUnit.setAmount(String.valueOf(BigDecimal.ZERO
                        .compareTo(amount) > 0 ? BigDecimal.ZERO : amount));
                // The player's units are saved through ArmyUnitRepository, while other countries'
                // units are saved with the unit's own country update statement.
                if (id == PlayerCountry.getInstance().getId()) {
                    new ArmyUnitRepository().update(armyUnit);
                } else {
                    DatabaseHelper.update(armyUnit.getUpdateStringForCountry());
                }
                break;
            }
        }
    }

    /**
     * Reads the current amount, adds to it and stores the sum through setArmyUnitByType, which
     * clamps a negative result to zero. For the player, maintenance is adjusted by the requested
     * amount, not by the clamped change, and the player row is saved afterwards.
     */
    public void addArmyUnitByType(ArmyUnitType armyUnitType, BigDecimal amount) {
        BigDecimal old = new BigDecimal(getArmyUnitByType(armyUnitType).getAmount());
        setArmyUnitByType(armyUnitType, old.add(amount));
        if (id == PlayerCountry.getInstance().getId()) {
            PlayerCountry.getInstance().updateAddMaintenanceArmy(armyUnitType, amount);
            new PlayerCountryRepository().update(PlayerCountry.getInstance());
        }

        // Only the player's warship gains feed the GET_WARSHIPS mission, and amount.longValue() drops any
        // fraction, so 2.7 counts as 2.
        if (armyUnitType.equals(ArmyUnitType.WARSHIP) && id == PlayerCountry.getInstance().getId()) {
            MissionsController.getInstance().
                    updateMission(MissionType.GET_WARSHIPS, ArmyUnitType.WARSHIP.toString(), amount.longValue());
        }
        // Runs after every add, for any country, not just for warships or the player.
        MissionsController.getInstance().checkArmyMissionForCompletion();
    }

    /**
     * Truncates the result toward zero: 10 minus 2.6 gives 7.4, which is stored as 7. For the
     * player, maintenance drops by the full requested amount. Unlike the add method, no mission
     * check runs here.
     */
    public void decArmyUnitByType(ArmyUnitType armyUnitType, BigDecimal amount) {
        BigDecimal old = new BigDecimal(getArmyUnitByType(armyUnitType).getAmount());
        setArmyUnitByType(armyUnitType, old.subtract(amount).setScale(0, RoundingMode.DOWN));
        if (id == PlayerCountry.getInstance().getId()) {
            PlayerCountry.getInstance().updateAddMaintenanceArmy(armyUnitType, amount.negate());
            new PlayerCountryRepository().update(PlayerCountry.getInstance());
        }
    }

    /*
        Return an amount of army units of <value> type without invaders army units & allied army units
     */
    public BigDecimal getArmyByTypeWithoutInv(ArmyUnitType value) {
        // Rounds to a whole number with HALF_EVEN. The result can be negative when invaders plus
        // allied sends exceed the stored amount: 10 - 9 - 3 gives -2. Both subtracted counts are
        // parsed with the BigDecimal constructor.
        ArmyUnit armyUnit = getArmyUnitByType(value);
        InvasionController invasionController = GameEngineController.getInstance().getInvasionController();
        return new BigDecimal(armyUnit.getAmount())
                .subtract(new BigDecimal(invasionController.getInvadersByType(value, getId())))
                .subtract(new BigDecimal(AlliedArmyController.getInstance().getSentUnitsByType(value, id)))
                .setScale(0, RoundingMode.HALF_EVEN);
    }

    /*
        Decrease army units of <value> type by <validation>, capped at the amount without invaders army units
        & allied army units, and return the decreased amount
     */
    public BigDecimal getDecArmyByTypeWithoutInv(ArmyUnitType value, BigDecimal validation) {
        // Caps the decrease at what is free of invaders and allied sends. For example, with 5 free
        // and 8 requested, 5 is removed and 5 is returned. If the free count is negative, it is
        // treated as zero and nothing is removed.
        BigDecimal armyCount = getArmyByTypeWithoutInv(value).max(BigDecimal.ZERO);
        BigDecimal amountToDec = armyCount.compareTo(validation) > 0
                ? validation : armyCount;
        // Goes through decArmyUnitByType, so the player's maintenance and saved row follow the
        // capped amount rather than the requested one.
        decArmyUnitByType(value, amountToDec);
        return amountToDec;
    }

    /**
     * Sums the raw stored amounts, with invaders and allied sends still included. Spearmen are
     * left out once openTanksTime is true, and horsemen once openBombersTime is true. The calendar
     * is queried again for each unit.
     */
    public BigDecimal getArmyCount() {
        BigDecimal armyCount = BigDecimal.ZERO;
        for (int i = armyUnits.size() - 1; i >= 0; i--) {
            if (CalendarController.getInstance().openTanksTime() &&
                    armyUnits.get(i).getType() == ArmyUnitType.SPEARMAN) {
                continue;
            }
            if (CalendarController.getInstance().openBombersTime() &&
                    armyUnits.get(i).getType() == ArmyUnitType.HORSEMAN) {
                continue;
            }
            armyCount = armyCount.add(new BigDecimal(armyUnits.get(i).getAmount()));
        }
        return armyCount;
    }

    /*
        Return the total amount of army units without invaders army units & allied army units
     */
    public BigDecimal getArmyCountWithoutInv() {
        // Sums the net count of each list entry. There is no calendar-based skipping here, and a
        // negative net count lowers the total.
        BigDecimal armyCount = BigDecimal.ZERO;
        for (int i = armyUnits.size() - 1; i >= 0; i--) {
            armyCount = armyCount.add(getArmyByTypeWithoutInv(armyUnits.get(i).getType()));
        }
        return armyCount;
    }

    /*
        Return the total amount of land army units without invaders army units & allied army units
     */
    public BigDecimal getArmyCountWithoutInvAndSea() {
        BigDecimal armyCount = BigDecimal.ZERO;
        // Covers only the types in ArmyUnitType.land(). Each of them must exist in armyUnits, or
        // getArmyUnitByType returns null and this throws.
        for (int i = ArmyUnitType.land().length - 1; i >= 0; i--) {
            armyCount = armyCount.add(getArmyByTypeWithoutInv(ArmyUnitType.land()[i]));
        }
        return armyCount;
    }


    public int getVotes() {
        return votes;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    /**
     * The enum's String.valueOf form is used as the key, so it must match the text that
     * IndustryType parses.
     */
    public BigDecimal getResourcesByType(Enum condition) {
        return getResourcesByType(String.valueOf(condition));
    }

    /**
     * Army units are matched here from first to last by their toString, unlike getArmyUnitByType.
     * Military, food and fossil amounts are truncated, so 12.9 reads as 12. Gold comes from the
     * budget double with no truncation, gold per day from budgetMinus truncated, and population as
     * a whole value. Zero is returned for an unmatched army type, a null main resources, an
     * unlisted other type or any other industry.
     */
    public BigDecimal getResourcesByType(String condition) {
        switch (IndustryType.getInd(condition)) {
            case ARMY_UNIT:
                for (ArmyUnit unit : armyUnits) {
                    if (unit.getType().toString().equals(condition)) {
                        return new BigDecimal(unit.getAmount());
                    }
                }
                break;
            case MILITARY:
                return getMilitaryResources().getAmountByType(IndustryType.getMilitary(condition)).setScale(0, RoundingMode.DOWN);
            case FOOD:
                return getDomesticResources().getAmountByType(IndustryType.getFood(condition)).setScale(0, RoundingMode.DOWN);
            case FOSSIL:
                return getFossilResources().getAmountByType(IndustryType.getFossil(condition)).setScale(0, RoundingMode.DOWN);
            case GOLD:
                if (getMainResources() != null) {
                    if (IndustryType.getOther(condition) == OtherResourceType.GOLD) {
                        return new BigDecimal(getMainResources().getBudget().doubleValue());
                    } else if (IndustryType.getOther(condition) == OtherResourceType.GOLD_PER_DAY) {
                        return new BigDecimal(getMainResources().getBudgetMinus()).setScale(0, RoundingMode.DOWN);
                    } else if (IndustryType.getOther(condition) == OtherResourceType.POPULATION) {
                        return new BigDecimal(getMainResources().getPopulation());
                    }
                }
        }
        return BigDecimal.ZERO;
    }

    public boolean getHaveResourcesByType(Enum condition, BigDecimal amount) {
        return getHaveResourcesByType(String.valueOf(condition), amount);
    }

    /**
     * Compares the available amount rounded down with the required amount rounded up, so having
     * 9.8 against needing 9.2 becomes 9 against 10 and fails. Gold per day is checked against
     * budgetGrowth, not the budgetMinus that getResourcesByType reads. Experience always comes
     * from the player's country and is compared exactly, without rounding.
     */
    public boolean getHaveResourcesByType(String condition, BigDecimal amount) {
        if (IndustryType.getOther(condition) == OtherResourceType.GOLD_PER_DAY) {
            return new BigDecimal(getMainResources().getBudgetGrowth().doubleValue())
                    .setScale(0, BigDecimal.ROUND_DOWN)
                    .compareTo(amount.setScale(0, BigDecimal.ROUND_UP)) >= 0;
        } else if (IndustryType.getOther(condition) == OtherResourceType.EXPERIENCE) {
            return new BigDecimal(PlayerCountry.getInstance().getExperience()).compareTo(amount) >= 0;
        }
        return getResourcesByType(condition).setScale(0, BigDecimal.ROUND_DOWN)
                .compareTo(amount.setScale(0, BigDecimal.ROUND_UP)) >= 0;
    }

    public void setResourcesByType(Enum condition, BigDecimal amount) {
        setResourcesByType(String.valueOf(condition), amount);
    }

    /**
     * Army types go through setArmyUnitByType, so negative amounts clamp to zero there. The other
     * groups set the value, then save the whole group with update. In the gold branch, gold per
     * day is truncated by longValue and population by toBigInteger. The main resources row is
     * saved even when no other type matched. An unlisted industry changes nothing.
     */
    public void setResourcesByType(String condition, BigDecimal amount) {
        switch (IndustryType.getInd(condition)) {
            case ARMY_UNIT:
                setArmyUnitByType(ArmyUnitType.fromString(condition), amount);
                break;
            case MILITARY:
                getMilitaryResources().setAmountByType(IndustryType.getMilitary(condition), amount);
                new MilitaryResourcesRepository().update(getMilitaryResources());
                break;
            case FOOD:
                getDomesticResources().setAmountByType(IndustryType.getFood(condition), amount);
                new DomesticResourcesRepository().update(getDomesticResources());
                break;
            case FOSSIL:
                getFossilResources().setAmountByType(IndustryType.getFossil(condition), amount);
                new FossilResourcesRepository().update(getFossilResources());
                break;
            case GOLD:
                if (IndustryType.getOther(condition) == OtherResourceType.GOLD) {
                    getMainResources().setBudget(amount.doubleValue());
                } else if (IndustryType.getOther(condition) == OtherResourceType.GOLD_PER_DAY) {
                    getMainResources().setBudgetMinus(amount.longValue());
                } else if (IndustryType.getOther(condition) == OtherResourceType.POPULATION) {
                    getMainResources().setPopulation(amount.toBigInteger());
                }
                new MainResourcesRepository().update(getMainResources());
                break;
        }
    }

    /**
     * A read-modify-write, so it inherits the read's truncation: military 12.9 plus 1 reads as 12
     * and stores 13.
     */
    public void addResourcesByType(String condition, BigDecimal amount) {
        setResourcesByType(condition, getResourcesByType(condition).add(amount));
    }

    public void addResourcesByType(Enum condition, BigDecimal amount) {
        addResourcesByType(String.valueOf(condition), amount);
    }

    /**
     * Gold per day may go below zero; every other type is clamped, so 5 minus 8 stores 0.
     */
    public void decResourcesByType(String condition, BigDecimal amount) {
        if (IndustryType.getOther(condition) == OtherResourceType.GOLD_PER_DAY) {
            setResourcesByType(condition, getResourcesByType(condition).subtract(amount));
        } else {
            setResourcesByType(condition, getResourcesByType(condition).subtract(amount).max(BigDecimal.ZERO));
        }
    }

    public void decResourcesByType(Enum condition, BigDecimal amount) {
        decResourcesByType(String.valueOf(condition), amount);
    }

    /**
     * Uses save rather than update, for each of the four resource groups. Army units are not
     * written here.
     */
    public void allResourceSaveToDB() {
        new MainResourcesRepository().save(mainResources);
        new FossilResourcesRepository().save(fossilResources);
        new DomesticResourcesRepository().save(domesticResources);
        new MilitaryResourcesRepository().save(militaryResources);
    }
}
