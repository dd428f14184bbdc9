/*
 * Stand-in for a recommendation engine, which ranks candidates for a user and an item by click
 * stream, preferences or item affinity and which no registry serves: returns the candidates in
 * their own order, without the context item.
 */
package recommendation.engine;

import com.ibm.websphere.personalization.resources.Resource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecommendationEngine {

	/**
	 * @param candidates the resources to rank
	 * @param engineType clickStream, preference or itemAffinity
	 * @param user the user the ranking is for
	 * @param item the item in context: a resource or its id
	 * @return the candidates ranked, the context item left out
	 */
	public static List recommend(List candidates, String engineType, String user, Object item) {
		ArrayList ranked = new ArrayList();
		for (Iterator i = candidates.iterator(); i.hasNext();) {
			Resource candidate = (Resource) i.next();
			if (!candidate.equals(item) && !candidate.getId().equals(item))
				ranked.add(candidate);
		}
		return ranked;
	}
}
