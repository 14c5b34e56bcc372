package com.zallador.is.odata.elements.util;

import com.zallador.is.odata.elements.WmAssociation;
import com.zallador.is.odata.elements.WmEntityType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AssociationRetriever {

	/**
	 * Fetches the associated entity types from the passed <code>associations</code>
	 * <br>
	 * eg: If Customer has a unidirectional association with Order and there is another Employee has a 
	 * bidirectional association with it, the two associates will be returned.
	 * @param entityType
	 * @param associations
	 * @return
	 */
	public static List<WmEntityType> getFromAssociations(WmEntityType entityType, Collection<WmAssociation> associations) {
		List<WmEntityType> associatedEntities = new ArrayList<WmEntityType>();
		for(WmAssociation association: associations) {
			
			// A bidirectional association matches from either end. When both ends hold this entity
			// type, only thatEnd's type is added.
			if(association.getAssociationType()==WmAssociation.AssociationType.BIDIRECTIONAL) {
				if(association.getThisEnd().getEntityType().equals(entityType)) {
					WmEntityType associatedEntity = association.getThatEnd()!=null ? association.getThatEnd().getEntityType():null;
					if(associatedEntity!=null) associatedEntities.add(associatedEntity);
				}else {
					checkThatEnd(entityType, associatedEntities, association);
				}
			}else if(association.getAssociationType()==WmAssociation.AssociationType.UNIDIRECTIONAL) {
				// A unidirectional association counts only when the entity type sits at thatEnd;
				// the thisEnd type is then returned.
				checkThatEnd(entityType, associatedEntities, association);
			}
		}
		// Returns null, not an empty list, when nothing matches, so callers must check for null
		// before iterating.
		return associatedEntities.size()>0?associatedEntities:null;
	}

	/**
	 * Adds thisEnd's entity type when thatEnd's entity type equals entityType. thatEnd must be
	 * non-null here.
	 */
	private static void checkThatEnd(WmEntityType entityType, List<WmEntityType> associatedEntities, WmAssociation association) {
		if(association.getThatEnd().getEntityType().equals(entityType)) {
			WmEntityType associatedEntity = association.getThisEnd()!=null ? association.getThisEnd().getEntityType():null;
			if(associatedEntity!=null) associatedEntities.add(associatedEntity);
		}
	}

}
