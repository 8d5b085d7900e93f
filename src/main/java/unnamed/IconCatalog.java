/*
 * Holds six fixed groups of integer ids and turns a chosen group into a list of entries that mark
 * which ids also occur among the recent items. All state is static and shared: loadDefaultIds
 * fills the six group lists, and buildItems reads a group and the recent items and writes
 * resultItems. matchFound is scratch state used inside buildItems between checking one id and
 * adding its entry. Callers need to run loadDefaultIds before passing a group to buildItems,
 * because the group lists start out empty.
 */
package unnamed;

import java.util.ArrayList;

public class IconCatalog {
    public static ArrayList<Integer> groupOneIds = new ArrayList<>();
    public static ArrayList<Integer> groupTwoIds = new ArrayList<>();
    public static ArrayList<Integer> groupThreeIds = new ArrayList<>();
    public static ArrayList<Integer> groupFourIds = new ArrayList<>();
    public static ArrayList<Integer> groupFiveIds = new ArrayList<>();
    public static ArrayList<Integer> groupSixIds = new ArrayList<>();
    /**
     * buildItems compares ids against this list. Each id is read through ItemEntry.getResId().
     */
    public static ArrayList<ItemEntry> recentItems = new ArrayList<>();
    /**
     * Set to true while buildItems scans for one id and reset to false right after that id's entry
     * is added, so it is false between calls to buildItems.
     */
    public static boolean matchFound = false;

    /**
     * Rebuilds every group from scratch, so calling it twice leaves each group with a single copy
     * of its ids. It also empties resultItems. Each list is cleared before it is replaced, so any
     * code still holding one of the old list objects sees it become empty. Ids added after the
     * replacement go only to the new objects. The groups hold 30, 30, 28, 50, 20 and 25 ids. Each
     * group covers a run of consecutive values, but not in ascending order, and buildItems keeps
     * this order.
     */
    public static void loadDefaultIds() {
        groupOneIds.clear();
        groupTwoIds.clear();
        groupThreeIds.clear();
        groupFourIds.clear();
        groupFiveIds.clear();
        groupSixIds.clear();
        resultItems.clear();
        groupOneIds = new ArrayList<>();
        groupTwoIds = new ArrayList<>();
        groupThreeIds = new ArrayList<>();
        groupFourIds = new ArrayList<>();
        groupFiveIds = new ArrayList<>();
        groupSixIds = new ArrayList<>();
        resultItems = new ArrayList<>();
        // Group one covers every value from 2130903040 to 2130903069. The first entries are
        // 2130903040, 2130903051 and 2130903062, and the rest of the run follows.
        groupOneIds.add(2130903040);
        groupOneIds.add(2130903051);
        groupOneIds.add(2130903062);
        groupOneIds.add(2130903064);
        groupOneIds.add(2130903065);
        groupOneIds.add(2130903066);
        groupOneIds.add(2130903067);
        groupOneIds.add(2130903068);
        groupOneIds.add(2130903069);
        groupOneIds.add(2130903041);
        groupOneIds.add(2130903042);
        groupOneIds.add(2130903043);
        groupOneIds.add(2130903044);
        groupOneIds.add(2130903045);
        groupOneIds.add(2130903046);
        groupOneIds.add(2130903047);
        groupOneIds.add(2130903048);
        groupOneIds.add(2130903049);
        groupOneIds.add(2130903050);
        groupOneIds.add(2130903052);
        groupOneIds.add(2130903053);
        groupOneIds.add(2130903054);
        groupOneIds.add(2130903055);
        groupOneIds.add(2130903056);
        groupOneIds.add(2130903057);
        groupOneIds.add(2130903058);
        groupOneIds.add(2130903059);
        groupOneIds.add(2130903060);
        groupOneIds.add(2130903061);
        groupOneIds.add(2130903063);
        groupTwoIds.add(2130903211);
        groupTwoIds.add(2130903222);
        groupTwoIds.add(2130903233);
        groupTwoIds.add(2130903235);
        groupTwoIds.add(2130903236);
        groupTwoIds.add(2130903237);
        groupTwoIds.add(2130903238);
        groupTwoIds.add(2130903239);
        groupTwoIds.add(2130903240);
        groupTwoIds.add(2130903212);
        groupTwoIds.add(2130903213);
        groupTwoIds.add(2130903214);
        groupTwoIds.add(2130903215);
        groupTwoIds.add(2130903216);
        groupTwoIds.add(2130903217);
        groupTwoIds.add(2130903218);
        groupTwoIds.add(2130903219);
        groupTwoIds.add(2130903220);
        groupTwoIds.add(2130903221);
        groupTwoIds.add(2130903223);
        groupTwoIds.add(2130903224);
        groupTwoIds.add(2130903225);
        groupTwoIds.add(2130903226);
        groupTwoIds.add(2130903227);
        groupTwoIds.add(2130903228);
        groupTwoIds.add(2130903229);
        groupTwoIds.add(2130903230);
        groupTwoIds.add(2130903231);
        groupTwoIds.add(2130903232);
        groupTwoIds.add(2130903234);
        // Group three is the 28 consecutive values from 2130903124 to 2130903151, listed in the
        // same reordered way as the other groups.
        groupThreeIds.add(2130903124);
        groupThreeIds.add(2130903135);
        groupThreeIds.add(2130903145);
        groupThreeIds.add(2130903146);
        groupThreeIds.add(2130903147);
        groupThreeIds.add(2130903148);
        groupThreeIds.add(2130903149);
        groupThreeIds.add(2130903150);
        groupThreeIds.add(2130903151);
        groupThreeIds.add(2130903125);
        groupThreeIds.add(2130903126);
        groupThreeIds.add(2130903127);
        groupThreeIds.add(2130903128);
        groupThreeIds.add(2130903129);
        groupThreeIds.add(2130903130);
        groupThreeIds.add(2130903131);
        groupThreeIds.add(2130903132);
        groupThreeIds.add(2130903133);
        groupThreeIds.add(2130903134);
        groupThreeIds.add(2130903136);
        groupThreeIds.add(2130903137);
        groupThreeIds.add(2130903138);
        groupThreeIds.add(2130903139);
        groupThreeIds.add(2130903140);
        groupThreeIds.add(2130903141);
        groupThreeIds.add(2130903142);
        groupThreeIds.add(2130903143);
        groupThreeIds.add(2130903144);
        // Group four is the largest group, with 50 values from 2130903071 to 2130903120.
        groupFourIds.add(2130903071);
        groupFourIds.add(2130903082);
        groupFourIds.add(2130903093);
        groupFourIds.add(2130903104);
        groupFourIds.add(2130903115);
        groupFourIds.add(2130903117);
        groupFourIds.add(2130903118);
        groupFourIds.add(2130903119);
        groupFourIds.add(2130903120);
        groupFourIds.add(2130903072);
        groupFourIds.add(2130903073);
        groupFourIds.add(2130903074);
        groupFourIds.add(2130903075);
        groupFourIds.add(2130903076);
        groupFourIds.add(2130903077);
        groupFourIds.add(2130903078);
        groupFourIds.add(2130903079);
        groupFourIds.add(2130903080);
        groupFourIds.add(2130903081);
        groupFourIds.add(2130903083);
        groupFourIds.add(2130903084);
        groupFourIds.add(2130903085);
        groupFourIds.add(2130903086);
        groupFourIds.add(2130903087);
        groupFourIds.add(2130903088);
        groupFourIds.add(2130903089);
        groupFourIds.add(2130903090);
        groupFourIds.add(2130903091);
        groupFourIds.add(2130903092);
        groupFourIds.add(2130903094);
        groupFourIds.add(2130903095);
        groupFourIds.add(2130903096);
        groupFourIds.add(2130903097);
        groupFourIds.add(2130903098);
        groupFourIds.add(2130903099);
        groupFourIds.add(2130903100);
        groupFourIds.add(2130903101);
        groupFourIds.add(2130903102);
        groupFourIds.add(2130903103);
        groupFourIds.add(2130903105);
        groupFourIds.add(2130903106);
        groupFourIds.add(2130903107);
        groupFourIds.add(2130903108);
        groupFourIds.add(2130903109);
        groupFourIds.add(2130903110);
        groupFourIds.add(2130903111);
        groupFourIds.add(2130903112);
        groupFourIds.add(2130903113);
        groupFourIds.add(2130903114);
        groupFourIds.add(2130903116);
        groupFiveIds.add(2130903160);
        groupFiveIds.add(2130903171);
        groupFiveIds.add(2130903173);
        groupFiveIds.add(2130903174);
        groupFiveIds.add(2130903175);
        groupFiveIds.add(2130903176);
        groupFiveIds.add(2130903177);
        groupFiveIds.add(2130903178);
        groupFiveIds.add(2130903179);
        groupFiveIds.add(2130903161);
        groupFiveIds.add(2130903162);
        groupFiveIds.add(2130903163);
        groupFiveIds.add(2130903164);
        groupFiveIds.add(2130903165);
        groupFiveIds.add(2130903166);
        groupFiveIds.add(2130903167);
        groupFiveIds.add(2130903168);
        groupFiveIds.add(2130903169);
        groupFiveIds.add(2130903170);
        groupFiveIds.add(2130903172);
        groupSixIds.add(2130903246);
        groupSixIds.add(2130903257);
        groupSixIds.add(2130903264);
        groupSixIds.add(2130903265);
        groupSixIds.add(2130903266);
        groupSixIds.add(2130903267);
        groupSixIds.add(2130903268);
        groupSixIds.add(2130903269);
        groupSixIds.add(2130903270);
        groupSixIds.add(2130903247);
        groupSixIds.add(2130903248);
        groupSixIds.add(2130903249);
        groupSixIds.add(2130903250);
        groupSixIds.add(2130903251);
        groupSixIds.add(2130903252);
        groupSixIds.add(2130903253);
        groupSixIds.add(2130903254);
        groupSixIds.add(2130903255);
        groupSixIds.add(2130903256);
        groupSixIds.add(2130903258);
        groupSixIds.add(2130903259);
        groupSixIds.add(2130903260);
        groupSixIds.add(2130903261);
        groupSixIds.add(2130903262);
        groupSixIds.add(2130903263);
    }
    // Wraps each id in an entry, flagged when it also appears among the recent items.
    public static void buildItems(ArrayList<Integer> list){
        // Clears the existing resultItems object instead of replacing it, so any code holding this
        // list sees the new contents.
        resultItems.clear();
        for(int i = 0; i < list.size(); i++){
            // The scan does not stop at the first match. When an id appears several times among
            // the recent items, it still gives only one true flag.
            for(int j = 0; j < recentItems.size(); j++){
                // Integer.equals is true only when the value compared is an Integer with the same
                // value. For example, if getResId returns 2130903041 for a recent item, the input
                // id 2130903041 matches it.
                if(list.get(i).equals(recentItems.get(j).getResId())){
                    matchFound = true;
                }
            }
            IconCatalog.resultItems.add(new ItemEntry(list.get(i), matchFound));
            // Resetting the flag here keeps a match for one id from carrying over to the next.
            // Without it, every id after the first match would be flagged.
            matchFound = false;
        }
    }
    /**
     * This field is declared after the methods but is still set when the class is initialized,
     * before either method can run. It is filled only by buildItems and emptied by loadDefaultIds.
     */
    public static ArrayList<ItemEntry> resultItems = new ArrayList<>();
}
