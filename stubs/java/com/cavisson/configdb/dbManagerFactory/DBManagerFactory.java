/*
 * Stand-in for the config store client's factory, which cannot be had here. It hands out the one
 * CrudRepository of this process.
 */
package com.cavisson.configdb.dbManagerFactory;

import com.cavisson.configdb.crudFactory.CrudRepository;

public class DBManagerFactory {
	private static DBManagerFactory dbManagerInstance = new DBManagerFactory();
	private CrudRepository repository = new CrudRepository();

	public static DBManagerFactory getDBManagerInstance() {
		return dbManagerInstance;
	}

	public CrudRepository getRepository() {
		return repository;
	}
}
