/*
 * Drives the splash screen's startup chain. onCreate wires the view and model to this presenter,
 * loads the saved token and profile into Auth, shows the spinner and calls model.init. Model
 * callbacks then chain: onInit stores the server config and either shows the update dialog or
 * picks login, logout or the login screen. onLoggedIn checks the role and fetches the profile, and
 * onGetProfile merges it into Auth.profile before routing to the fingerprint or main screen.
 * onErrorFromApi handles failures, and reloggedIn limits an auth failure during the profile fetch
 * to one fresh login.
 */
package ir.talrolor.gotracker.Activity.Splash

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.InitResponse
import ir.talrolor.gotracker.DataModel.LoginResponse
import ir.talrolor.gotracker.DataModel.ProfileResponse
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.Network.RetrofitClient
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import ir.talrolor.gotracker.Unit.TimeServices
import okhttp3.ResponseBody

/**
 * Implements both the model's server listener and the view's action listener, so the view and the
 * model call back into this one object.
 */
class SplashPresenter(private val view: SplashView, private val model: SplashModel) : SplashModel.OnDataFromServerListener, SplashView.OnViewActionListener {

    /** Whether a failed profile fetch has already led to a fresh login. */
    private var reloggedIn = false

    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)

        // Auth must be filled before model.init answers, because onInit and onSkipUpdate read
        // Auth.token to choose between logging in and the login screen.
        Auth.token = model.accessTokenFromSharedPreferences
        Auth.profile = model.profileFromSharedPreferences

        view.initProgressBarManager(true)
        model.init()
    }

    /**
     * Runs only after a successful profile fetch. A saved PIN of exactly four characters, such as
     * "1234", opens the fingerprint screen with it, while an empty or other-length PIN goes
     * straight to the main screen.
     */
    private fun onInitTaskDone() {
        model.saveProfileInSharedPreference()
        val pin = model.pinFromSharedPreferences
        if (pin.length == 4)
            model.startFingerPrinterActivity(pin)
        else
            model.startMainActivity()
    }

    /**
     * Restarts the whole chain from model.init, so the server config is fetched again before any
     * login.
     */
    override fun onTryAgain() {
        view.initProgressBarManager(true)
        model.init()
    }

    override fun onUpdate(url: String) {
        model.startUpdateLinkIntent(url)
    }

    /**
     * Same decision as onInit's up-to-date path. A token longer than three characters plus a
     * non-empty stored phone number and password leads to a login. A token without stored
     * credentials logs out. A missing or short token, such as "abc" of length 3, opens the login
     * screen.
     */
    override fun onSkipUpdate() {
        if (Auth.token != null && Auth.token!!.length > 3)
            if (model.phoneNumberFromSharedPreferences.length > 0 && model.passwordFromSharedPreferences.length > 0)
                model.login(model.phoneNumberFromSharedPreferences,
                        model.passwordFromSharedPreferences)
            else
                model.logout()
        else
            model.startLoginActivity()
    }

    override fun onCodesClick() {
        model.startCodesActivity()
    }

    /**
     * A null response only brings back the try-again panel, and nothing further in the chain runs.
     */
    override fun onInit(initResponse: InitResponse?) {
        if (initResponse != null) {
            TimeServices.IRAN_TIME_DIFFERENCE = initResponse.data.iranTimeDifference

            // Base URLs are replaced before any login or profile call, so those later calls use
            // the addresses sent by the server.
            RetrofitClient.BASE_URL = initResponse.data.baseUrl

            RetrofitClient.BASE_URL_SOCKET = initResponse.data.baseUrlSocket

            // Installed app version compared with the latest one from the server
            if ("1.7.0" != initResponse.data.android.version)
                view.showUpdateDialog(initResponse.data.android)
            else {
                if (Auth.token != null && Auth.token!!.length > 3)
                    if (model.phoneNumberFromSharedPreferences.length > 0 && model.passwordFromSharedPreferences.length > 0)
                        model.login(model.phoneNumberFromSharedPreferences,
                                model.passwordFromSharedPreferences)
                    else
                        model.logout()
                else
                    model.startLoginActivity()
            }
        } else
            view.initProgressBarManager(false)
    }

    /**
     * The ?. assignments do nothing when no profile was stored, yet the flow still reaches
     * onInitTaskDone. A null photo from the server keeps the stored one.
     */
    override fun onGetProfile(profileResponse: ProfileResponse?) {
        if (profileResponse != null) {

            Auth.profile?.name = profileResponse.data.name

            Auth.profile?.mobile = profileResponse.data.mobile

            Auth.profile?.status = profileResponse.data.status

            if (profileResponse.data.photo != null)
                Auth.profile?.photo = profileResponse.data.photo

            onInitTaskDone()
        } else
            view.initProgressBarManager(false)
    }

    /**
     * The spinner is hidden first and shown again only on the client path. Only the first role's
     * slug is checked, so a user whose first role is not "client" is rejected whatever other roles
     * they hold.
     */
    override fun onLoggedIn(loginResponse: LoginResponse?) {
        view.initProgressBarManager(false)
        if (model.initAuth(loginResponse))
            if (loginResponse!!.data.roles[0].slug == "client") {
                model.saveLoginResponseInSharedPreference()
                view.initProgressBarManager(true)
                model.getProfile()
            } else
                view.showMessage(R.string.invalid_user_type, TopAlert.AlertType.Error)
        else
            view.showMessage(R.string.invalid_data_from_server, TopAlert.AlertType.Error)
    }

    /**
     * isGetProfileCalled tells whether the failed call was the profile fetch, which decides
     * whether an auth error may retry the login.
     */
    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?, isGetProfileCalled: Boolean) {
        view.initProgressBarManager(false)
        // -1 means no response was received from the server
        if (errorCode != -1)
            when (errorCode) {
                // An auth error during the profile fetch triggers one fresh login with the stored
                // credentials. Anywhere else, or again, it logs out.
                403, 400, 401 -> if (isGetProfileCalled && !reloggedIn) {
                    // Set before the new login, so a second auth error in the following profile
                    // fetch logs out instead of looping.
                    reloggedIn = true
                    view.initProgressBarManager(true)
                    model.login(model.phoneNumberFromSharedPreferences,
                            model.passwordFromSharedPreferences)
                } else
                    model.logout()
                else -> view.showMessage(RetrofitErrorHandler(errorCode, errorBody).message,
                        TopAlert.AlertType.Error)
            }
        else
            view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
    }

    fun onDestroy() {

    }
}
