/*
 * Tests NtModule's static calls under Robolectric, with Firebase Analytics shadowed and a fake
 * backend. The role events sent as JSON through GameEvent are checked for the role record the
 * backend keeps, the analytics events fired, the retries, and the login screen opened when nobody
 * is logged in. Permission checks, dialogs, the clipboard, the levels, saving photos and picking
 * photos are checked through Robolectric shadows. Messages sent to Unity are read from
 * UnityPlayer.MESSAGES, which startGame clears. Analytics are read from the shadow's EVENTS and
 * PARAMS, which setUp clears. tearDown clears the user and waits for the IM to log out before
 * stopping the backend, so no test inherits a login.
 */
package com.solsavio

import android.Manifest.permission
import android.app.Activity
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.Button
import auth.u16gw.ShadowFirebaseAnalytics
import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.com.body.ring_up.UserLoginActivity
import auth.u16gw.com.neck.common_util.ads.AnalyticsEventUtil
import auth.u16gw.im.GameIm
import auth.u16gw.im.pick_up_media.PickUpActivity
import auth.u16gw.logInNewUser
import auth.u16gw.startBackend
import auth.u16gw.waitFor
import backend.ApiError
import backend.Backend
import backend.core
import com.google.firebase.analytics.FirebaseAnalytics
import com.unity3d.player.UnityPlayer
import host.GameActivity
import java.io.File
import java.security.Permission
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowFirebaseAnalytics::class])
class NtModuleTest {
    private lateinit var backend: Backend
    /**
     * Kept so that tests can drive lifecycle steps such as pause and resume.
     */
    private lateinit var controller: ActivityController<GameActivity>
    private lateinit var game: GameActivity

    @Before
    fun setUp() {
        backend = startBackend()
        ShadowFirebaseAnalytics.EVENTS.clear()
        ShadowFirebaseAnalytics.PARAMS.clear()
    }

    @After
    fun tearDown() {
        U16gwSDK.userEvent().userClear(null, false)
        waitFor { !GameIm.getInstance().isLogin() }
        backend.stop()
    }

    private fun startGame() {
        // setup() carries the activity through create, start and resume.
        controller = Robolectric.buildActivity(GameActivity::class.java).setup()
        game = controller.get()
        // Cleared after startup, so that only messages caused by the test are counted.
        UnityPlayer.MESSAGES.clear()
    }

    /**
     * Runs everything queued on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds a role event for role r1, Hero, in zone z1; event("LevelUp", "9") gives step LevelUp
     * and roleLevel 9.
     */
    private fun event(step: String, level: String = "1") =
        """{"step":"$step","roleId":"r1","roleName":"Hero","roleLevel":"$level","zoneName":"Zone 1","zoneId":"z1"}"""

    /**
     * The backend's record of role r1 for that uid, or null until a report arrives.
     */
    private fun roleOf(uid: String) = backend.core.roles[uid]?.get("r1")

    @Test
    fun enterGameReportsTheRoleWhoseFieldsGoWithLaterRequests() {
        val account = backend.logInNewUser()
        startGame()
        NtModule.GameEvent(event("EnterGame", "7"))
        waitFor { roleOf(account.uid) != null }
        // The record maps roleId to gid, roleName to name, zoneId to server, zoneName to area and
        // roleLevel to level; state "2" marks EnterGame.
        assertEquals(mapOf("gid" to "r1", "name" to "Hero", "server" to "z1", "area" to "Zone 1", "level" to "7", "state" to "2"),
            roleOf(account.uid))
        val sent = backend.calls.size
        // A pause and resume must send some request, and the last one must carry the entered
        // role's name and level in its role_info_ fields.
        controller.pause().resume()
        waitFor { backend.calls.size > sent }
        assertEquals("Hero", backend.calls.last().fields["role_info_rolename"])
        assertEquals("7", backend.calls.last().fields["role_info_level"])
        // Entering a game must not fire the create-role event.
        assertFalse("create_game_role" in ShadowFirebaseAnalytics.EVENTS)
    }

    @Test
    fun createRoleReportsItAndFiresItsEvent() {
        val account = backend.logInNewUser()
        startGame()
        NtModule.GameEvent(event("CreateRole"))
        waitFor { "create_game_role" in ShadowFirebaseAnalytics.EVENTS }
        // CreateRole is stored with state "1".
        assertEquals("1", roleOf(account.uid)!!["state"])
    }

    @Test
    fun aCompletedOrderLogsItsPurchaseInTheLocalesCurrencyCode() {
        backend.logInNewUser()
        // Called with no activity started; EVENTS and PARAMS are read as parallel lists, so the
        // params at the last PURCHASE's index belong to it.
        AnalyticsEventUtil.getInstance().order("o1", "gem60", "6.99", "webpay", null)
        // The expected currency code is TWD.
        val purchase = ShadowFirebaseAnalytics.EVENTS.lastIndexOf(FirebaseAnalytics.Event.PURCHASE)
        assertEquals("TWD", ShadowFirebaseAnalytics.PARAMS[purchase]!!.getString(FirebaseAnalytics.Param.CURRENCY))
    }

    @Test
    fun levelUpReportsAnUpload() {
        val account = backend.logInNewUser()
        startGame()
        NtModule.GameEvent(event("LevelUp", "9"))
        waitFor { roleOf(account.uid) != null }
        // LevelUp is stored with state "3" and the new level "9".
        assertEquals("3", roleOf(account.uid)!!["state"])
        assertEquals("9", roleOf(account.uid)!!["level"])
        // Lets any posted analytics work run before checking that no create-role event fired.
        idle()
        assertFalse("create_game_role" in ShadowFirebaseAnalytics.EVENTS)
    }

    @Test
    fun aRefusedRoleReportIsRetriedAFewTimesThenDropped() {
        backend.logInNewUser()
        // Every /role call now fails with a 500.
        backend.routes["/role"] = { throw ApiError(500, "down") }
        startGame()
        NtModule.GameEvent(event("EnterGame"))
        val reports = { backend.calls.count { it.path == "/role" } }
        // Four reports: the first try and three retries.
        waitFor { reports() == 4 }
        // Longer than a retry's 800 ms.
        repeat(150) { idle(); Thread.sleep(10) }
        // Still four after the wait, so no further retry was scheduled.
        assertEquals(4, reports())
    }

    @Test
    fun aRoleEventWhileLoggedOutOpensTheLoginScreen() {
        startGame()
        NtModule.GameEvent(event("EnterGame"))
        // With no login, the event opens UserLoginActivity and sends no /role call.
        assertEquals(UserLoginActivity::class.java.name, shadowOf(game).nextStartedActivity.component!!.className)
        assertTrue(backend.calls.none { it.path == "/role" })
    }

    @Test
    fun anUnknownStepOrNoStepReportsNothing() {
        backend.logInNewUser()
        startGame()
        // SelectServer is not a reported step, and the second JSON has no step at all.
        NtModule.GameEvent(event("SelectServer"))
        NtModule.GameEvent("""{"roleId":"r1","roleName":"Hero"}""")
        // Two seconds of looper time must pass with no report and no activity started.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertTrue(backend.calls.none { it.path == "/role" })
        assertNull(shadowOf(game).nextStartedActivity)
    }

    /**
     * Checks the last permission request's code and its exact permissions, in order.
     */
    private fun assertAsked(code: Int, vararg permissions: String) {
        val asked = shadowOf(game).lastRequestedPermission
        assertEquals(code, asked.requestCode)
        assertArrayEquals(permissions, asked.requestedPermissions)
    }

    /**
     * Presses a button of the newest AlertDialog, then idles so the work its handler posted runs.
     */
    private fun clickLatest(which: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick()
        idle()
    }

    @Test
    fun eachPermissionCheckAsksForItsPermissions() {
        startGame()
        // Record audio and photos ask at once, with no dialog first.
        assertFalse(NtModule.checkRecordAudioPermission())
        assertAsked(NtModule.GET_RECODE_AUDIO, permission.RECORD_AUDIO)
        assertFalse(NtModule.checkPhotoPermission())
        assertAsked(NtModule.Get_Image_Code, permission.READ_MEDIA_IMAGES)
        // The network check shows an AlertDialog first; its positive button leads to the request.
        assertFalse(NtModule.checkNetWorkPermission())
        clickLatest(DialogInterface.BUTTON_POSITIVE)
        assertAsked(NtModule.Get_NetWork_Code, permission.ACCESS_NETWORK_STATE, permission.INTERNET)
        assertFalse(NtModule.checkCameraPermission())
        // The camera check shows its own dialog, whose btn_Next leads to asking for the camera and
        // read storage.
        ShadowDialog.getLatestDialog().findViewById<Button>(com.solsavio.jltx.R.id.btn_Next).performClick()
        assertAsked(NtModule.GET_Camera, permission.CAMERA, permission.READ_EXTERNAL_STORAGE)
        // Once all six permissions are granted, every check returns true.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.RECORD_AUDIO, permission.READ_MEDIA_IMAGES,
            permission.ACCESS_NETWORK_STATE, permission.INTERNET, permission.CAMERA, permission.READ_EXTERNAL_STORAGE)
        assertTrue(NtModule.checkRecordAudioPermission() && NtModule.checkPhotoPermission() &&
            NtModule.checkNetWorkPermission() && NtModule.checkCameraPermission())
    }

    @Test
    fun theCameraCheckNeedsNoReadStorageFromAndroid13() {
        startGame()
        // Granting CAMERA alone must be enough for the camera check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.CAMERA)
        assertTrue(NtModule.checkCameraPermission())
    }

    @Test
    fun aDenialAsksAgainWithTheReason() {
        startGame()
        // With the rationale flag set, a denial shows a dialog explaining the reason.
        shadowOf(game.packageManager).setShouldShowRequestPermissionRationale(permission.RECORD_AUDIO, true)
        game.onRequestPermissionsResult(NtModule.GET_RECODE_AUDIO, arrayOf(permission.RECORD_AUDIO),
            intArrayOf(PackageManager.PERMISSION_DENIED))
        // Confirming that dialog asks again with the same code and permission.
        clickLatest(DialogInterface.BUTTON_POSITIVE)
        assertAsked(NtModule.GET_RECODE_AUDIO, permission.RECORD_AUDIO)
    }

    @Test
    fun aDenialAfterDontAskAgainOpensTheAppSettings() {
        startGame()
        // Without the rationale flag, both denials are treated as don't-ask-again.
        game.onRequestPermissionsResult(NtModule.GET_Camera, arrayOf(permission.CAMERA, permission.READ_EXTERNAL_STORAGE),
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        val settings = shadowOf(game).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + game.packageName, settings.dataString)
        // The app's settings page opens as "package:" plus the package name, and no new request is
        // made.
        assertNull(shadowOf(game).lastRequestedPermission)
    }

    @Test
    fun showDialogSendsEachButtonsAnswerAndLeavesAnUnnamedOneOut() {
        startGame()
        // Positive sends OnAnswer(1) to ShopPanel, in the form object.method(arg).
        NtModule.ShowDialog("Shop", "Buy it?", "Yes", "No", "ShopPanel", "OnAnswer")
        clickLatest(DialogInterface.BUTTON_POSITIVE)
        NtModule.ShowDialog("Shop", "Buy it?", "", "No", "ShopPanel", "OnAnswer")
        // An empty positive label hides that button.
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).visibility)
        clickLatest(DialogInterface.BUTTON_NEGATIVE)
        // The negative button sends 0, and exactly one message is recorded per click.
        assertEquals(listOf("ShopPanel.OnAnswer(1)", "ShopPanel.OnAnswer(0)"), UnityPlayer.MESSAGES)
    }

    @Test
    fun theExitDialogEndsTheGameOnlyWhenConfirmed() {
        startGame()
        NtModule.showExitDialog()
        // Cancelling leaves the activity running.
        clickLatest(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(game.isFinishing)
        NtModule.showExitDialog()
        // Confirming finishes the activity and kills the process, which ShadowProcess records.
        clickLatest(DialogInterface.BUTTON_POSITIVE)
        assertTrue(game.isFinishing)
        // The process killed is the test's own pid.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
    }

    @Test
    fun noNetAndExitExitsOnGo() {
        startGame()
        // The dialog is shown before the security manager goes in.
        NtModule.noNetAndExit()
        val exits = ArrayList<Int>()
        // The manager records each System.exit status and throws instead, so the test JVM keeps
        // running.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkExit(status: Int) {
                exits.add(status)
                throw SecurityException("exit")
            }

            // Left empty so that every other permission check passes while the manager is
            // installed.
            override fun checkPermission(perm: Permission) {}
        })
        try {
            clickLatest(DialogInterface.BUTTON_POSITIVE)
        } catch (e: SecurityException) {
        } finally {
            // Removed in finally so that later tests can exit normally.
            System.setSecurityManager(null)
        }
        assertEquals(listOf(0), exits)
    }

    @Test
    fun onDoCopyPutsTheTextOnTheClipboard() {
        startGame()
        NtModule.OnDoCopy("account: hero / pass: 1234")
        val clip = (game.getSystemService(ClipboardManager::class.java)).primaryClip!!
        assertEquals("account: hero / pass: 1234", clip.getItemAt(0).text)
    }

    @Test
    fun theLevelsAreTheLastOnesSet() {
        // Battery and signal are read back without a game started.
        NtModule.setBatteryLevel(0.8f)
        NtModule.setWifiLevel(3f)
        NtModule.setNetworkDataLevel(2f)
        assertEquals(0.8f, NtModule.GetBatteryLevel())
        // Wifi is set to 3 and network data to 2, in that order; the signal level returned is 2,
        // the one set last.
        assertEquals(2f, NtModule.GetSignalLevel())
    }

    /**
     * Writes a 4×4 ARGB PNG into the cache dir and returns the file.
     */
    private fun png(name: String): File = File(RuntimeEnvironment.getApplication().cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun savePhotoInsertsTheImageAndAsksForAScan() {
        startGame()
        val shot = png("shot.png")
        NtModule.savePhoto(shot.absolutePath)
        // Exactly one insert is expected, into the external images table.
        val insert = shadowOf(game.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        // The display name is the file name without its extension.
        assertEquals("shot", insert.contentValues.getAsString(MediaStore.Images.Media.DISPLAY_NAME))
        // Then a scan broadcast must name the original file's path.
        val scan = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last()
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.action)
        assertEquals(shot.absolutePath, scan.data!!.path)
    }

    /** The picker the SDK opened over the game, answered with the file (null: cancelled). */
    private fun pick(file: File?): Activity {
        val opened = shadowOf(game).nextStartedActivity
        // The picker's class is loaded by name from the started intent, and the picker is built
        // with that intent.
        val picker = Robolectric.buildActivity(Class.forName(opened.component!!.className).asSubclass(Activity::class.java), opened)
            .setup().get()
        val asked = shadowOf(picker).nextStartedActivityForResult
        // The activity the picker started for a result gets RESULT_OK with a file Uri, or
        // RESULT_CANCELED with no data.
        shadowOf(picker).receiveResult(asked.intent, if (file == null) Activity.RESULT_CANCELED else Activity.RESULT_OK,
            file?.let { Intent().setData(Uri.fromFile(it)) })
        return picker
    }

    @Test
    fun selectPhotoSendsThePathOfItsCopy() {
        startGame()
        val photo = png("photo.png")
        NtModule.SelectPhoto()
        val picker = pick(photo)
        waitFor { UnityPlayer.MESSAGES.isNotEmpty() }
        // The message is GameInit.onPhotoSelected(path), where the path is a copy whose bytes must
        // match the original.
        val path = UnityPlayer.MESSAGES.single().removePrefix("GameInit.onPhotoSelected(").removeSuffix(")")
        assertArrayEquals(photo.readBytes(), File(path).readBytes())
        // The picker finishes after handing the photo on.
        assertTrue(picker.isFinishing)
    }

    @Test
    fun aFailedPickSendsNothing() {
        startGame()
        NtModule.SelectPhoto()
        assertTrue(pick(null).isFinishing)
        NtModule.SelectPhoto()
        // The Uri points to a file that was never written.
        pick(File(RuntimeEnvironment.getApplication().cacheDir, "gone.png"))
        // About a second of idling must still leave no message for either failed pick.
        repeat(20) {
            idle()
            Thread.sleep(50)
        }
        assertTrue(UnityPlayer.MESSAGES.isEmpty())
    }

    @Test
    fun theSdksOwnPickerHandsOnTheCopiedPhoto() {
        startGame()
        val photo = png("issue.png")
        var picked: String? = null
        // Only a successful pick sets picked, taking the path from the entity.
        U16gwSDK.pickupMedia().startPickUpImage(game) { ok, entity -> if (ok) picked = entity?.path }
        // peek does not consume the intent, so pick can still read it next.
        assertEquals(PickUpActivity::class.java.name, shadowOf(game).peekNextStartedActivity().component!!.className)
        pick(photo)
        waitFor { picked != null }
        // The path passed to the callback must hold the same bytes as the picked file.
        assertArrayEquals(photo.readBytes(), File(picked!!).readBytes())
    }
}
