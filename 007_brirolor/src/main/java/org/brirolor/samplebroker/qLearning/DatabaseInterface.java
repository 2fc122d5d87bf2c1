package org.brirolor.samplebroker.qLearning;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Stores Q-values as one MySQL table per state and action. Every method opens its own connection
 * and closes it in finally, sharing the conn, prepStmt and result fields, so calls must not
 * overlap.
 */
class DatabaseInterface {
	private String databaseURL = "jdbc:mysql://";
	private String databaseURLMulti = "jdbc:mysql://";
	private int databasePort = 3306;
 private String databaseUser = "qlearner";
 private String databasePassword = "PASSWORD_PLACEHOLDER";
 /**
  * cleanUpQValues keeps this many newest rows per table, so the limit of 20 leaves 20 rows.
  */
 private final double rowLimit = 20.0;
 /**
  * Tables are created and read only for action indices 0 to numActions-1.
  */
 private final int numActions = 3;
 private Connection conn = null;
 private DatabaseMetaData dbm = null;
 private PreparedStatement prepStmt = null;
 private Statement statement = null;
 private ResultSet result = null;

	DatabaseInterface() {
		String url = "localhost";
		
		databaseURL 		+= url;
		databaseURLMulti 		+= url;

		String databaseName = "";
		
		databaseName += "Multi_";
		if (QLearningConfig.qType == QLearningStyle.DoubleQ) {
			databaseName += "DoubleQ";
		}
		else if (QLearningConfig.qType == QLearningStyle.EnhancedDoubleQ) {
			databaseName += "EnhancedDoubleQ";
		}
		else if (QLearningConfig.qType == QLearningStyle.StandardQ) {
			databaseName += "StandardQ";
		}
		databaseName += "_";
		
		if (QLearningConfig.qStateSpace == QLearningStateSpace.WholesalePrediction){
			databaseName += "WSPred";
		}
		else if (QLearningConfig.qStateSpace == QLearningStateSpace.CashBalance){
			databaseName += "CashBal";
		}

		databaseName = "multi_stdq";
		System.out.println("databaseName "+databaseName);

		String configFileName = "databaseInfo.txt";
		
		BufferedReader br = null;

		// Credentials, database name and port may be overridden by the config file
		try {   
			// The file is read line by line as user, password, database name, port. Fields set
			// before an exception keep their new values; the rest keep the defaults.
			br = new BufferedReader(new FileReader(configFileName));
			databaseUser = br.readLine();
			databasePassword = br.readLine();
			databaseName = br.readLine();
			databasePort = Integer.parseInt(br.readLine());
		}
		catch (Exception e) {
			System.out.println("Unable to read the stddev value !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			e.printStackTrace();
		} 
		finally { 
			try {
				if (br != null)
					br.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		
		databaseURL += ":";
		databaseURL +=  databasePort;				// port
		databaseURL += "/";
		databaseURL += databaseName;				// database name 
		
		databaseURLMulti += ":";
		databaseURLMulti +=  databasePort;				// port
		databaseURLMulti += "/";
		databaseURLMulti += "Exp_";
		databaseURLMulti += databaseName;				// database name 
		
		try {
			// Connect to the database
			Class.forName("com.mysql.jdbc.Driver");
			System.out.println("databaseURL "+databaseURL);
			// This connection only tests reachability and is closed in finally. Each later call
			// reconnects.
			conn = DriverManager.getConnection(databaseURL, databaseUser, databasePassword);
				
			if (conn == null) {
				System.out.println("Database Connection Unsuccessful");
			} else {
				System.out.println("Database Connection Successful");
			}
		} catch (Exception e) {
  	 		e.printStackTrace();
		} finally {
			closeConnection();
		}
	}
	
	/**
	 * Return the Q-Values whose corresponding param is equal to the passed in param value
	 */
	double[][] getQValue(QTable table, int prediction, int population) {		
		// Creates and seeds the tables first, so each read below finds at least one row.
		checkAndCreateQEntries(prediction, population);

		if (table == null) {
			System.out.println("Null Q-table entry...");
		}
		else {
			System.out.println("table: "+table.toString());
		}
		// Per action, [0] holds the id of the newest row and [1] its qvalue. Any action whose read
		// fails or finds no row stays 0.
		double[][] qValues = new double[numActions][2];
		try {
			// Connect to the database
			conn = DriverManager.getConnection(databaseURL, databaseUser, databasePassword);

			for(int a = 0; a < numActions; a++) {
				String tableName = "table"+table.getIndex()+"prediction"+prediction+"population"+population+"action"+a;
				// Writes append rows, so the newest Q-value is the row with the highest id.
				String stmt = "SELECT * FROM "+tableName+" WHERE id = (SELECT MAX(id) FROM "+tableName+");";
				System.out.println(stmt + " from " + databaseURL);
				prepStmt = conn.prepareStatement(stmt);

				result = prepStmt.executeQuery();

				//Fill in all of the Q-Values with the data from the database
				while(result.next()) {
					qValues[a][0] = result.getInt(1);
					qValues[a][1] = result.getDouble(2);
				}
			}
			System.out.println("Completed getQValue()");
		} 
		catch (SQLException e) {
			//Could not retrieve Q-Values (there are no existing entries)
			e.printStackTrace();
		}
		finally {
			closeConnection();
		}
		return qValues;
	}

	/**
	 * Return the Q-Values whose corresponding param is equal to the passed in param value
	 */
	double[][] getQValue(int prediction, int population) {
		checkAndCreateQEntries(prediction, population);
		double[][] qValues = new double[numActions][2];
		try {
			// Connect to the database
			conn = DriverManager.getConnection(databaseURL, databaseUser, databasePassword);
				
			for(int a = 0; a < numActions; a++) {
				// For example, prediction 3, population 2, action 1 gives
				// prediction3population2action1.
				String tableName = "prediction"+prediction+"population"+population+"action"+a;
				String stmt = "SELECT * FROM "+tableName+" WHERE id = (SELECT MAX(id) FROM "+tableName+");";
				prepStmt = conn.prepareStatement(stmt);

				result = prepStmt.executeQuery();

				//Fill in all of the Q-Values with the data from the database
				while(result.next()) {
					qValues[a][0] = result.getInt(1);
					qValues[a][1] = result.getDouble(2);
				}
			}
		} 
		catch (SQLException e) {
			//Could not retrieve Q-Values (there are no existing entries)
			e.printStackTrace();
		} 
		finally {
			closeConnection();
		}

		return qValues;
	}

	/**
	 * Set the Q-Value for the passed in parameters.
	 */
	void setQValue(QTable qtable, int prediction, int population, QAction action, double qvalue) {
    // FIRST has index -1 and has no table, so nothing is stored for it.
    if (action == QAction.FIRST) return;

		checkAndCreateQEntries(prediction, population);
		
		if (qtable == null) {
			System.out.println("Null Q-table entry...");
		}
		else {
			System.out.println("table: "+qtable.toString());
		}

		try {
			// Connect to the database
			conn = DriverManager.getConnection(databaseURL, databaseUser, databasePassword);

			String tableName = "table"+qtable.getIndex()+"prediction"+prediction+"population"+population+"action"+action.getIndex();
			// Appends instead of updating, keeping a short history that cleanUpQValues trims.
			String stmt = "INSERT INTO "+tableName+"(qvalue) VALUES (?);";
			// We need to add a new entry
			prepStmt = conn.prepareStatement(stmt);
			prepStmt.setDouble(1, qvalue);
			prepStmt.execute();

			cleanUpQValues(tableName);
			System.out.println("Completed setQValue()");
		} 
		catch (SQLException e) {
			e.printStackTrace();
		} 
		finally {
			closeConnection();
		}
	}

	/**
	 * Set the Q-Value for the passed in parameters.
	 */
	void setQValue(int prediction, int population, QAction action, double qvalue) {
		if (action == QAction.FIRST) return;

		checkAndCreateQEntries(prediction, population);

		try {
			// Connect to the database
			conn = DriverManager.getConnection(databaseURL, databaseUser, databasePassword);

			String tableName = "prediction"+prediction+"population"+population+"action"+action.getIndex();
			String stmt = "INSERT INTO "+tableName+"(qvalue) VALUES (?);";
			// We need to add a new entry
			prepStmt = conn.prepareStatement(stmt);
			prepStmt.setDouble(1, qvalue);
			prepStmt.execute();

			cleanUpQValues(tableName);
		} 
		catch (SQLException e) {
			e.printStackTrace();
		} 
		finally {
			closeConnection();
		}
	}

	/**
	 * Appends one empty row per call to the state/action table in the Exp_ database, so its row
	 * count grows with each visit.
	 */
	void updateExploredMultiState(int prediction, int population, QAction action)
	{
		// FIRST has no table, so it is not recorded.
		if (action == QAction.FIRST) return;

  //Create Table if not Exists
  checkAndCreateExploredEntries(prediction, population);
  
  try {
  	// Connect to the database
  	conn = DriverManager.getConnection(databaseURLMulti, databaseUser, databasePassword);
   String tableName = "";
   // For styles other than StandardQ, only the table A name is updated here.
   if (QLearningConfig.qType != QLearningStyle.StandardQ) {
    tableName +="table"+QTable.A.getIndex();
   }
  	tableName +="prediction"+prediction+"population"+population+"action"+action.getIndex();
	 String stmt5 = "INSERT INTO "+tableName+"(id) VALUES ( DEFAULT );";
  	// We need to add a new entry
  	prepStmt = conn.prepareStatement(stmt5);
  	prepStmt.execute();
  } 
  catch (SQLException e) {
   e.printStackTrace();
  } 
  finally {
  	closeConnection();
	 }
	 
	}

	
	/**
	 * Close the Database connection.
	 */
	private void closeConnection() {
		// Closes in the reverse of the order opened. Close errors are ignored, so cleanup never
		// throws.
		try {
			if (result != null) {
				result.close();
			}
			if (prepStmt != null) {
				prepStmt.close();
			}
			if (conn != null) {
				conn.close();
			}
		} catch (Exception ignore) {
		}
	}
	
	/**
	 * Check to see if a Q-Table exists for the given parameters.
	 * If not, create that Q-Table so we can manipulate it in the future.
	 */
	private void checkAndCreateQEntries(int prediction, int population) {
		// Only the action0 table (of table A for non-standard styles) is checked. If it exists,
		// all other tables for this state are assumed to exist.
		String tableState = "prediction"+prediction+"population"+population;
		try {
			String tableCheck = "";
			if (QLearningConfig.qType != QLearningStyle.StandardQ) {
				tableCheck +="table"+QTable.A.getIndex();
			}
			tableCheck +=tableState+"action0";
			conn = DriverManager.getConnection(databaseURL, databaseUser, databasePassword);
			dbm = conn.getMetaData();
			result = dbm.getTables(null, null, tableCheck, new String[] {"TABLE"});

			// If Q-Table does not exist, create table and entries for all Q-values
			if (!result.next()) {
				if (QLearningConfig.qType != QLearningStyle.StandardQ) {
					// Create and fill tables for DoubleQ Algorithm
					for (QTable t: QTable.values()) {
						for(int a = 0; a < numActions; a++) {
							String tableName =  "table"+t.getIndex()+tableState+"action"+a;
							String createTable = "CREATE TABLE IF NOT EXISTS "+tableName+" (id int(11) NOT NULL AUTO_INCREMENT,qvalue double,PRIMARY KEY(`id`)) ENGINE=InnoDB;";
							statement = conn.createStatement(); statement.executeUpdate(createTable); System.out.println(createTable);

							// Seeds a zero Q-value so getQValue always has a newest row to read.
							String insertTable = "INSERT INTO "+tableName+" (qvalue) VALUES (0);"; statement = conn.createStatement(); statement.executeUpdate(insertTable); System.out.println(insertTable);
						}
					}
				}
				else {
					// Create and fill tables for standard Q Algorithm
					for(int a = 0; a < numActions; a++) {
						String tableName = tableState+"action"+a;
						String createTable = "CREATE TABLE IF NOT EXISTS "+tableName+" (id int(11) NOT NULL AUTO_INCREMENT,qvalue double,PRIMARY KEY(`id`)) ENGINE=InnoDB;";
						statement = conn.createStatement(); statement.executeUpdate(createTable);
						String insertTable = "INSERT INTO "+tableName+" (qvalue) VALUES (0);"; statement = conn.createStatement(); statement.executeUpdate(insertTable);
					}
				}
				System.out.println("Done inserting tables...");
			}
		} 
		catch (SQLException e) {
			// The error is only logged, so callers go on and may then fail on missing tables.
			System.out.println("Could not create database entry for "+tableState+"");
			e.printStackTrace();
		} 
		finally {
			closeConnection();
		}
	}
	
	/**
	 * Same scheme as checkAndCreateQEntries, but against the Exp_ database and with tables holding
	 * only an id column.
	 */
	private void checkAndCreateExploredEntries(int prediction, int population) {String tableState = "prediction"+prediction+"population"+population;
		System.out.println("Creating Explored Entries...\n"+tableState);
		try {
			String tableCheck = "";
			if (QLearningConfig.qType != QLearningStyle.StandardQ) 
				tableCheck +="table"+QTable.A.getIndex();
			tableCheck +=tableState+"action0";
			conn = DriverManager.getConnection(databaseURLMulti, databaseUser, databasePassword);
			dbm = conn.getMetaData();
			System.out.println("tableCheck: "+tableCheck);
			result = dbm.getTables(null, null, tableCheck, new String[] {"TABLE"});
			System.out.println("we got a result...");
			if (!result.next()) {
				System.out.println("No results..?");
				// If Q-Table does not exist, create table and entries for all Q-values
				if (QLearningConfig.qType != QLearningStyle.StandardQ) {
					// Create and fill tables for DoubleQ Algorithm
					for (QTable t: QTable.values()) {
						for(int a = 0; a < numActions; a++) {
							String tableName =  "table"+t.getIndex()+tableState+"action"+a;
							String createTable = "CREATE TABLE IF NOT EXISTS "+tableName+" (id int(11) NOT NULL AUTO_INCREMENT, PRIMARY KEY(`id`)) ENGINE=InnoDB;";
							statement = conn.createStatement(); statement.executeUpdate(createTable); System.out.println(createTable);

							String insertTable = "INSERT INTO "+tableName+" (id) VALUES (DEFAULT);";statement = conn.createStatement(); statement.executeUpdate(insertTable);System.out.println(insertTable);
						}
					}
				}
				else {
					// Create and fill tables for standard Q Algorithm
					for(int a = 0; a < numActions; a++) {
						String tableName = tableState+"action"+a;
						String createTable = "CREATE TABLE IF NOT EXISTS "+tableName+" (id int(11) NOT NULL AUTO_INCREMENT, PRIMARY KEY(`id`)) ENGINE=InnoDB;";
						statement = conn.createStatement(); statement.executeUpdate(createTable);System.out.println(createTable);

						String insertTable = "INSERT INTO "+tableName+" (id) VALUES (DEFAULT);";statement = conn.createStatement(); statement.executeUpdate(insertTable);System.out.println(insertTable);
					}
				}
				System.out.println("Done inserting tables...");
			}
		} 
		catch (SQLException e) {
			System.out.println("Could not create database entry for "+tableState+"");
			e.printStackTrace();
		} 
		finally {
			closeConnection();
		}
	}
	

	/**
	 * Limit the number of rows in each table to rowLimit.
	 * This table houses the last rowLimit number of Q-values
	 */
	private void cleanUpQValues(String tableName) {
		// The inner select is wrapped in the derived table foo because MySQL rejects a DELETE
		// whose subquery reads the same table directly. With ids 1..25 and offset 20, the 21st
		// newest id is 5, so ids 1..5 go and 20 rows remain. With 20 rows or fewer, the subquery
		// yields NULL and nothing is deleted.
		String stmt = "DELETE FROM `"+tableName+"` WHERE id <= (SELECT id FROM (SELECT id FROM `"+tableName+"` ORDER BY id DESC LIMIT 1 OFFSET "+(int) rowLimit+") foo )";
		try {
			closeConnection();
			conn = DriverManager.getConnection(databaseURL, databaseUser, databasePassword);
			prepStmt = conn.prepareStatement(stmt);
			prepStmt.execute();
		} 
		catch (SQLException e) {
			//Don't really care if this fails (the limit on rows will just go over a little bit)
			return;
		}
		finally {
			closeConnection();
		}
	}
}
