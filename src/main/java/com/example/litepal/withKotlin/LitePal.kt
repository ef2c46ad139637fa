/*
 * One lazily opened SQLite database, litepal.db, is shared by every model class, and database
 * creates a class's table the first time the process sees that class. columns decides both the
 * table schema and which fields LitePalSupport writes and find reads back, each stored as text.
 * Async work goes to one background thread, so queued saves and queries run one at a time in
 * order, with results posted to the main thread.
 */
package com.example.litepal.withKotlin

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Handler
import android.os.Looper
import com.example.litepal.AppGlobals
import com.example.litepal.annotation.Column
import com.example.litepal.crud.LitePalSupport
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.concurrent.Executors

/**
 * The SDK's small store: one SQLite database, a table per model class, created on first use.
 */
object LitePal {
    private val EXECUTOR = Executors.newSingleThreadExecutor()
    private val MAIN = Handler(Looper.getMainLooper())
    private var db: SQLiteDatabase? = null
    /**
     * Table names already created in this process, so CREATE TABLE runs once per class per
     * process.
     */
    private val tables = HashSet<String>()

    fun interface Listener<R> {
        fun onFinish(result: R)
    }

    /** Work on the store's thread; `listen` gets its result on the main thread. */
    class Async<R>(private val work: java.util.concurrent.Callable<R>) {
        fun listen(listener: Listener<R>) {
            EXECUTOR.execute {
                val result = work.call()
                MAIN.post { listener.onFinish(result) }
            }
        }
    }

    class FluentQuery(val conditions: Array<out String>) {
        inline fun <reified T : LitePalSupport> findAsync(): Async<List<T>> = Async { find(T::class.java, conditions) }
    }

    @JvmStatic
    fun initialize() {
        database(null)
    }

    fun where(vararg conditions: String): FluentQuery = FluentQuery(conditions)

    @JvmStatic
    fun table(model: Class<*>): String = model.simpleName.lowercase()

    @JvmStatic
    fun columns(model: Class<*>): List<Field> = model.declaredFields
        .filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }
        .onEach { it.isAccessible = true }

    /** The database, with the model's table made if it is new. */
    @JvmStatic
    @Synchronized
    fun database(model: Class<*>?): SQLiteDatabase {
        val database = db ?: AppGlobals.getApplication().openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null).also { db = it }
        if (model != null && tables.add(table(model))) {
            val table = table(model)
            val columns = columns(model)
            // E.g. a class Msg with fields text and uid, uid marked unique, gives: msg (id INTEGER
            // PRIMARY KEY AUTOINCREMENT, text TEXT, uid TEXT UNIQUE).
            database.execSQL("CREATE TABLE IF NOT EXISTS $table (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                columns.joinToString(", ") { f -> f.name + " TEXT" + if (f.getAnnotation(Column::class.java)?.unique == true) " UNIQUE" else "" } + ")")
            columns.filter { it.getAnnotation(Column::class.java)?.index == true }.forEach {
                database.execSQL("CREATE INDEX IF NOT EXISTS ${table}_${it.name} ON $table (${it.name})")
            }
        }
        return database
    }

    /** The rows the conditions ("column = ?", values...) select, as models. */
    fun <T : LitePalSupport> find(model: Class<T>, conditions: Array<out String>): List<T> {
        // No conditions gives a null selection and so every row; rows come back in ascending id
        // order, which is the order they were inserted.
        val cursor = database(model).query(table(model), null, conditions.firstOrNull(),
            conditions.drop(1).toTypedArray(), null, null, "id")
        val list = ArrayList<T>()
        cursor.use {
            while (it.moveToNext()) {
                // Each model needs a no-argument constructor; null columns are skipped, leaving
                // the field at its default.
                val item = model.getDeclaredConstructor().newInstance()
                for (field in columns(model)) {
                    val text = it.getString(it.getColumnIndexOrThrow(field.name)) ?: continue
                    field.set(item, when (field.type) {
                        Int::class.javaPrimitiveType -> text.toInt()
                        Long::class.javaPrimitiveType -> text.toLong()
                        Boolean::class.javaPrimitiveType -> text.toBoolean()
                        else -> text
                    })
                }
                list.add(item)
            }
        }
        return list
    }
}
