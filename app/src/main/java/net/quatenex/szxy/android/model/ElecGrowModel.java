/*
 * Process-wide singleton that forwards class-photo storage calls to the adapter from DaoFactory.
 * instance() keeps the most recent context passed in, and none of the methods shown reads it.
 */
package net.quatenex.szxy.android.model;

import android.content.Context;

import java.util.List;

import net.quatenex.szxy.android.db.DaoFactory;
import net.quatenex.szxy.android.entity.ClassPhoto;

public class ElecGrowModel {
	private static final ElecGrowModel elecGrowModelInstance = new ElecGrowModel();
	
	private Context context; 
	
	/**
	 * The instance is created eagerly, and a different context only replaces the stored reference.
	 */
	public static ElecGrowModel instance(Context context){
		if(elecGrowModelInstance.context != context){
			elecGrowModelInstance.context = context;
		}
		return elecGrowModelInstance;
	}
	
	public void addBatchElecGrow(List<ClassPhoto> elecGrowList){
		DaoFactory.getElecGrowDaoAdapter().addBatchElecGrow(elecGrowList);
	}
	
	public void addElecGrow(ClassPhoto elecGrow){
		DaoFactory.getElecGrowDaoAdapter().addElecGrow(elecGrow);
	}
	
	public List<ClassPhoto> getElecGrowByAccountId(String accountId){
		return DaoFactory.getElecGrowDaoAdapter().getElecGrowByAccountId(accountId);
	}
	
	/**
	 * Deletes by account id, not by photo id, and returns the adapter's result as is.
	 */
	public boolean deleterElecGrow(String accountId){
		return DaoFactory.getElecGrowDaoAdapter().deleteElecGrow(accountId);
	}

}
