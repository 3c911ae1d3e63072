/*
 * Pairs a SelectType with a list of candidate AIDs. Both fields start null, and the setters store
 * the given references as they are.
 */
package com.landicorp.card.protocol;

import com.landicorp.mpos.reader.model.MPosCandidateAID;

import java.util.List;

public class AidSelection {
	private SelectType selectType = null;
	private List<MPosCandidateAID> candidateAids = null;
	
	public AidSelection(){
		
	}

	public void setSelectType(SelectType selectType) {
		this.selectType = selectType;
	}

	public void setCandidateAids(List<MPosCandidateAID> candidateAids) {
		this.candidateAids = candidateAids;
	}
	
}
