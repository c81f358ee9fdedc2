package com.quamevex.internaldb

import com.mongodb.ConnectionString
import com.mongodb.client.{MongoClients, MongoDatabase}
import com.typesafe.config.ConfigFactory

/**
 * The database named by the setting internaldb.uri, connected on first use.
 */
object InternalDb {
  lazy val database: MongoDatabase = {
    val uri = new ConnectionString(ConfigFactory.load().getString("internaldb.uri"))
    MongoClients.create(uri).getDatabase(uri.getDatabase)
  }
}
