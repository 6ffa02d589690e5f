// Stand-in for the app's backend server: the partner tab's data (whitelist, notices, rebates).
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PartnerData {
    /** Phones of the users who may recruit partners. */
    public final Set<String> whiteList = Collections.synchronizedSet(new HashSet<String>());
    /** The lines recommender/noticeCarousel rotates. */
    public final List<String> notices = Collections.synchronizedList(new ArrayList<String>());
    /** Share of a level-one / level-two partner's business that goes to the recruiter. */
    public volatile String sonRebate = "0.1";
    public volatile String grandsonRebate = "0.05";
}
