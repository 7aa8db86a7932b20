/*
 * Handheld login screen: onCreate builds the presenter, choosing a wireframe by capability flag.
 * onStart either sends a logged-in user home or picks which login controls to show, and
 * onViewCreated styles the form and wires every click to the presenter or to local layout changes.
 * The presenter then drives the screen through the LoginContract.View overrides: error popups,
 * biometric prompts, saved credentials and button visibility. The presenter must exist before
 * onStart uses it, and the biometric manager only exists from onStart on, so biometric calls made
 * earlier do nothing or return false or empty. The side drawer is locked when the view is created
 * and unlocked when it is destroyed.
 */
package tv.mirada.iris.android.televisa.login.view

import android.animation.ValueAnimator
import android.app.ProgressDialog
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams

import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.children
import androidx.fragment.app.Fragment

import java.util.Calendar
import java.util.Locale
import java.util.WeakHashMap

import tv.mirada.iris.android.MiradaLifecycle
import tv.mirada.iris.android.androidcomponents.utility.OrientationMode
import tv.mirada.iris.android.androidcomponents.utility.applySystemBarsStyle
import tv.mirada.iris.android.androidcomponents.utility.changeRequestedOrientation
import tv.mirada.iris.android.androidcomponents.utility.doOnApplyWindowInsets
import tv.mirada.iris.android.androidcomponents.utility.showMessagePopup
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.application.view.ApplicationActivity
import tv.mirada.iris.android.televisa.application.view.DrawerInterface
import tv.mirada.iris.android.televisa.databinding.FragmentLoginHandheldBinding
import tv.mirada.iris.android.televisa.databinding.LayoutLoginButtonsBinding
import tv.mirada.iris.android.televisa.login.LoginContract
import tv.mirada.iris.android.televisa.login.model.LoginInfo
import tv.mirada.iris.android.televisa.login.presenter.LoginPresenter
import tv.mirada.iris.android.televisa.login.wireframe.LoginWireframeAfizzionados
import tv.mirada.iris.android.televisa.login.wireframe.LoginWireframeHandheld
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.domain.application.IzziAppHelper
import tv.mirada.iris.domain.biometrics.InspireBiometricManager
import tv.mirada.iris.domain.loadFeatures
import tv.mirada.iris.domain.user.LoginUseCase
import tv.mirada.iris.uiframework.core.CapabilityDecisions
import tv.mirada.iris.uiframework.utils.closeKeyboard
import tv.mirada.iris.uiframework.utils.dpToPixels
import tv.mirada.iris.uiframework.utils.roundCorners
import tv.mirada.iris.uiframework.utils.runOnUIThread
import tv.mirada.iris.uiframework.utils.supportsLongVersionCode
import tv.mirada.iris.uiframework.utils.toMiradaLifecycle
import tv.mirada.iris.uiframework.utils.toPx
import tv.mirada.iris.uiframework.utils.viewBindingNullable

@Suppress("DEPRECATION")
class LoginFragmentHandheld : Fragment(), LoginContract.View,
	PasswordDialog.Callback {
	/**
	 * Set in onCreate; every use goes through a safe call, so clicks or callbacks before then are
	 * ignored.
	 */
	var presenter: LoginPresenter? = null
	/**
	 * Recreated on each onStart; while null, isBiometricLoginEnabled and isBiometricSupported
	 * report false and getLoginInfo returns LoginInfo.EMPTY.
	 */
	private var biometricManager: InspireBiometricManager? = null
	var pendingToken: String? = null
	var progressDialog: ProgressDialog? = null
	/**
	 * Only its errorMessagesService is read here, as the first source of login error text in
	 * showLoginError.
	 */
	val errorMessageView = LoginErrorMessageView(AndroidIrisInterface.errorMessagesService)
	/**
	 * First-seen top and bottom margins per child, so repeated adjustFormLayout calls scale from
	 * the originals instead of shrinking an already shrunk margin; weak keys let views from a
	 * destroyed hierarchy be released.
	 */
	private val originalMargins = WeakHashMap<View, Pair<Int, Int>>()

	/**
	 * Both bindings are null while no view exists, so methods that use them return early or skip
	 * their work.
	 */
	val binding: FragmentLoginHandheldBinding? by viewBindingNullable(FragmentLoginHandheldBinding::bind)
	val buttonsBinding: LayoutLoginButtonsBinding? by viewBindingNullable(LayoutLoginButtonsBinding::bind)

	/**
	 * Built on the first manual-login click; resources are read at that moment, so the fragment
	 * must be attached then.
	 */
	val _expandAnimation: ValueAnimator by lazy {
		@Suppress("MagicNumber")
		ValueAnimator.ofInt(1.toPx(resources), 152.toPx(resources)).apply {
			duration = 200L
			// Grows the form box along with the animated value
			addUpdateListener { animation ->
				buttonsBinding?.editFormBox?.let {
					// The height is replaced by the animated int on every frame, and requestLayout
					// is needed for each new height to be applied.
					it.layoutParams?.height = animation.animatedValue as Int
					it.requestLayout()
				}
			}
		}
	}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_handheld, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
        // The assembler is passed to the wireframe and also creates the handheld wireframe it
        // wraps; the two branches differ only in the wireframe class.
        ApplicationActivity.applicationAssembler.let {
            presenter = if (CapabilityDecisions.getInstance().isAfizzionadosEnabled()) {
                LoginPresenter(
                    this, Assemblers.miradaExecutor, UseCaseAssembler.getUserUseCase(), LoginUseCase(
                        AndroidIrisInterface.userService), UseCaseAssembler.getUserFeaturesUseCase(),
                    LoginWireframeAfizzionados(
                        this, it, it.createHandheldWireframe { }
                    )
                )
            } else {
                LoginPresenter(
                    this, Assemblers.miradaExecutor, UseCaseAssembler.getUserUseCase(), LoginUseCase(
                        AndroidIrisInterface.userService), UseCaseAssembler.getUserFeaturesUseCase(),
                    LoginWireframeHandheld(
                        this, it, it.createHandheldWireframe { }
                    )
                )
            }
        }
	}

	override fun onDestroyView() {
		super.onDestroyView()
		(activity as? DrawerInterface)?.unlockDrawer()
	}

	override fun onPause() {
		super.onPause()
	}

	override fun onResume() {
		super.onResume()
		// A token extra on the launching intent triggers an automatic login: the decoded text is
		// split on ';', field 0 is the user and field 1 the password, and any further fields are
		// ignored; with fewer than two fields no login happens.
		requireActivity().intent.getStringExtra("tv.mirada.iris.android.inspire.izzigo.TOKEN")?.let {
			val params = IzziAppHelper.decodeToken(it).toString().split(";")
			if (params.size >= 2) {
				val user = params[0]
				val pass = params[1]
				presenter?.login(user, pass)
			}
            // Removed even when no login was attempted, so a later onResume does not process the
            // same token again.
            requireActivity().intent.removeExtra("tv.mirada.iris.android.inspire.izzigo.TOKEN")
		}
	}

	override fun onStart() {
		super.onStart()
		activity?.changeRequestedOrientation(OrientationMode.DEVICE_TYPE)
		biometricManager = InspireBiometricManager(
			requireActivity(), requireContext()
		)
		presenter?.let {
			// A logged-in user gets features loaded and goes straight home; otherwise the
			// biometric setting decides between the biometric/account buttons
			// (showNoLoggedInButtons) and the credential form (showLoggedInButtons).
			if (it.getUserUseCase.userService.isLoggedIn()) {
				it.userFeaturesUseCase.loadFeatures()
				it.wireframe.showHome()
			} else {
				val view = it.view
				if (view.isBiometricLoginEnabled()) {
					view.showNoLoggedInButtons()
				} else {
					view.showLoggedInButtons()
				}
			}
		}
	}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = this.binding ?: return
        val buttonBinding = this.buttonsBinding ?: return

		// Round the outer corners of the form fields
		val editTextUser = buttonBinding.editTextUser
		// The user field rounds only its top corners and the password field only its bottom ones,
		// so the two stacked fields read as one box.
		editTextUser.roundCorners(
			5.dpToPixels(resources), 5.dpToPixels(resources), 0f, 0f
		)
        editTextUser.clipToOutline = true
		val editTextPassword = buttonBinding.editTextPassword
		editTextPassword.roundCorners(
			0f, 0f, 5.dpToPixels(resources), 5.dpToPixels(resources)
		)
        editTextPassword.clipToOutline = true

		// With the privacy policy disabled its link is removed and the terms link is centered in
		// the freed space.
		if (!CapabilityDecisions.getInstance().isPrivacyPolicyEnabled()) {
			binding.termsOfUse.gravity = Gravity.CENTER
			binding.privacyPolicy.visibility = View.GONE
		}

		editTextUser.setHintTextColor(ContextCompat.getColor(requireContext(), R.color.secondary_80))
		editTextPassword.setHintTextColor(ContextCompat.getColor(requireContext(), R.color.secondary_80))
		editTextPassword.typeface = Typeface.DEFAULT
		editTextPassword.transformationMethod = PasswordTransformationMethod()

		var versionCopyright = requireActivity().resources.getString(R.string.version_copyright)
		val cal = Calendar.getInstance()
		val thisYear = cal[Calendar.YEAR]
		try {
			versionCopyright = if (supportsLongVersionCode()) {
				"${requireActivity().resources.getString(R.string.version_string)} 11.2.4 (1) $versionCopyright $thisYear"
			} else {
				"${requireActivity().resources.getString(R.string.version_string)} 11.2.4 (1) $versionCopyright $thisYear"
			}
		} catch (e: Resources.NotFoundException) {
			versionCopyright = "$versionCopyright $thisYear"
		} catch (e: PackageManager.NameNotFoundException) {
			versionCopyright = "$versionCopyright $thisYear"
		}
		binding.versionName.text = versionCopyright

		// The keyboard is closed before the current field text is sent to the presenter.
		binding.loginButton.setOnClickListener {
			hideKeyboard()
			presenter?.login(editTextUser.text.toString(), editTextPassword.text.toString())
		}
		buttonBinding.biometricLoginButton.setOnClickListener { presenter?.loginWithBiometrics() }
		// Switches from the biometric choice to the credential form.
		buttonBinding.accountLoginButton.setOnClickListener { showLoggedInButtons() }
		// Grows the form box from the lazily built animator.
		binding.manualLoginButton.setOnClickListener { _expandAnimation.start() }
		buttonBinding.passForgottenButton.setOnClickListener { onLinkClicked(it) }
		binding.termsOfUse.setOnClickListener { onLinkClicked(it) }
		binding.privacyPolicy.setOnClickListener { onLinkClicked(it) }
		binding.registerLinkLogin.setOnClickListener { onLinkClicked(it) }

		applySystemBarsStyle(activity)

		// Each side's padding is the padding the view started with plus the system bar inset, so
		// repeated inset dispatches do not add the insets twice.
		binding.root.doOnApplyWindowInsets(false) { v, windowInsets, initialPadding ->
			val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
			v.setPadding(
				initialPadding.left + insets.left,
				initialPadding.top + insets.top,
				initialPadding.right + insets.right,
				initialPadding.bottom + insets.bottom
			)
		}

		(activity as? DrawerInterface)?.lockDrawer()
	}

	/**
	 * Does nothing before onStart; otherwise it sets the shared static flag and persists the same
	 * value under the default preferences context.
	 */
	override fun enableBiometrics() {
		biometricManager?.let {
			InspireBiometricManager.biometricsEnabled = true
			it.preferences.setBoolean(
				"tv.mirada.iris.android.PREFERENCES_DEFAULT_CONTEXT",
				"biometric_enabled",
				true
			)
		}
	}

	override fun disableBiometrics() {
		biometricManager?.let {
			InspireBiometricManager.biometricsEnabled = false
			it.preferences.setBoolean(
				"tv.mirada.iris.android.PREFERENCES_DEFAULT_CONTEXT",
				"biometric_enabled",
				false
			)
		}
	}

	override fun isBiometricLoginEnabled(): Boolean {
		// A null manager makes the comparison false rather than null.
		return biometricManager?.isBiometricLoginEnabled() == true
	}

	override fun isBiometricSupported(): Boolean {
		return biometricManager?.canAuthenticate() == true
	}

	override fun getMiradaLifecycle(): MiradaLifecycle {
		return lifecycle.toMiradaLifecycle()
	}

    @Suppress("MaxLineLength")
    override fun showLoginError(errorCode: String?) {
        // Errors that arrive while the fragment is not resumed or is detached are dropped without
        // a popup.
        if (isResumed && activity != null) {
            val ctx = requireContext()
            // ISO 639-2 code upper-cased, e.g. "ENG" for an English default locale, used as the
            // service lookup key.
            val languageCode = Locale.getDefault().getISO3Language().uppercase(Locale.getDefault())
            var message: String = errorMessageView.errorMessagesService.getMessage(errorCode, languageCode)
            var errorCodeMessage = ""
            if (errorCode != null) {
                // Looks for a string named "<errorcode in lower case>_code", e.g. "E01" gives
                // "e01_code"; a missing name yields id 0, whose getString throws and is caught as
                // an empty result.
                val defaultErrorMessageId = ctx.resources.getIdentifier(
                    errorCode.lowercase(Locale.getDefault())
                            + "_code", "string", ctx.packageName
                )
                try {
                    errorCodeMessage = ctx.getString(defaultErrorMessageId)
                } catch (ignore: Resources.NotFoundException) {
                    errorCodeMessage = ""
                }
                // The plain "<errorcode in lower case>" resource is only consulted when the code
                // resource exists and the service returned no message.
                if (!TextUtils.isEmpty(errorCodeMessage)) {
                    if (TextUtils.isEmpty(message)) {
                        val errorMessageId = ctx.resources.getIdentifier(
                            errorCode.lowercase(Locale.getDefault()), "string", ctx.packageName
                        )
                        try {
                            message = ctx.getString(errorMessageId)
                        } catch (ignore: Resources.NotFoundException) {
                            message = ""
                        }
                    }
                }
            }
            // When no message was found anywhere, both the code and the message fall back to the
            // generic logging-99 strings; a service message without a code resource keeps an empty
            // code text.
            if (TextUtils.isEmpty(message)) {
                errorCodeMessage = ctx.getString(R.string.iris_error_logging_99_code)
                message = ctx.getString(R.string.iris_error_logging_99)
            }
            showMessagePopup(
                parentFragmentManager,
                message,
                errorCodeMessage,
                null,
                null,
                "wrong-login"
            )
        }
    }

	/**
	 * Runs on the caller's thread, unlike requestBiometricAuth, which posts the same call to the
	 * UI thread.
	 */
	override fun authenticateBiometric(success: () -> Unit, error: () -> Unit) {
		biometricManager?.authenticate(success, error)
	}

	override fun requestBiometricAuth(success: () -> Unit, error: () -> Unit) {
		runOnUIThread {
			biometricManager?.authenticate(success, error)
		}
	}

	override fun saveLoginInfo(loginInfo: LoginInfo) {
		biometricManager?.saveLoginInfo(loginInfo)
	}

	override fun getLoginInfo(): LoginInfo {
		return biometricManager?.getLoginInfo()
			?: LoginInfo.EMPTY
	}

	/**
	 * Only shrinks margins, and only when the children's last measured heights overflow the
	 * parent; before the first layout all heights are 0 and nothing changes.
	 */
	fun adjustFormLayout() {
		val parent = binding?.root ?: return
		val childrenTotalHeight = parent.children.sumOf { it.height }
		if (parent.height < childrenTotalHeight) {
			// Half the fit ratio: a parent of 800 px with children totalling 1000 px gives 0.4, so
			// a 50 px original margin becomes 20.
			val factor = parent.height / childrenTotalHeight.toFloat() / 2
			for (child in parent.children) {
				// Every direct child must have MarginLayoutParams, otherwise the cast throws.
				val marginLayoutParams = child.layoutParams as MarginLayoutParams
				val (originalTop, originalBottom) = originalMargins.getOrPut(child) {
					marginLayoutParams.topMargin to marginLayoutParams.bottomMargin
				}
				val topMargin = (originalTop * factor).toInt()
				val bottomMargin = (originalBottom * factor).toInt()
				marginLayoutParams.setMargins(
					marginLayoutParams.leftMargin, topMargin,
					marginLayoutParams.rightMargin, bottomMargin
				)
			}
			parent.requestLayout()
		}
	}

    fun onLinkClicked(view: View) {
        // Maps the clicked view to its configured web address string; unknown views give "" and
        // nothing is opened.
        val configString = when (view.id) {
            R.id.pass_forgotten_button -> resources.getString(R.string.configuration_web_pass_forgotten)
            R.id.terms_of_use -> resources.getString(R.string.configuration_web_terms_of_use)
            R.id.privacy_policy -> resources.getString(R.string.configuration_web_privacy_policy)
            R.id.register_link_login -> resources.getString(R.string.configuration_web_register)
            else -> ""
        }
        presenter?.let {
            if (!TextUtils.isEmpty(configString)){
                // Any failure while opening the page is only printed, so a bad address never
                // reaches the caller.
                try {
                    it.wireframe.openWebPage(configString)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

	override fun showPasswordDialog() {
		// The dialog reports the typed password back through submitPassword, which forwards it to
		// the presenter.
		PasswordDialog().apply {
			callback = this@LoginFragmentHandheld
		}.show(requireActivity().supportFragmentManager, "PasswordDialog")
	}

	override fun submitPassword(password: String) {
		presenter?.onPasswordEntered(password)
	}

    /**
     * Shows the account button, then simulates a biometric button click so the presenter starts
     * biometric login.
     */
    override fun showEmailLoginPrompt() {
		runOnUIThread {
			buttonsBinding?.accountLoginButton?.visibility = View.VISIBLE
			buttonsBinding?.biometricLoginButton?.run {
				callOnClick()
			}
		}
	}

	/**
	 * Same simulated biometric click as showEmailLoginPrompt, but with the account button hidden.
	 */
	override fun showBiometricPrompt() {
		runOnUIThread {
			buttonsBinding?.accountLoginButton?.visibility = View.GONE
			buttonsBinding?.biometricLoginButton?.run {
				callOnClick()
			}
		}
    }

	/**
	 * Hides the credential form and manual login, shows the biometric and account choices, then
	 * refits the margins for the new content.
	 */
	override fun showNoLoggedInButtons() {
        val binding = this.binding ?: return
        val buttonBinding = this.buttonsBinding ?: return
        buttonBinding.logoPrompt.setText(R.string.biometrics_pref_not_logged_signin_with_account)
		binding.manualLoginButton.visibility = View.GONE
		binding.loginButton.visibility = View.GONE
		binding.formGroup.visibility = View.GONE
		buttonBinding.logoSpace.visibility = View.VISIBLE
		buttonBinding.biometricLoginButton.visibility = View.VISIBLE
		buttonBinding.accountLoginButton.visibility = View.VISIBLE
		adjustFormLayout()
	}

	override fun showLoggedInButtons() {
        val binding = this.binding ?: return
        val buttonBinding = this.buttonsBinding ?: return
		binding.formGroup.visibility = View.VISIBLE
		binding.loginButton.visibility = View.VISIBLE
		buttonBinding.logoSpace.visibility = View.GONE
		val editFormBox = buttonBinding.editFormBox
		// Set to a fixed 182 converted by toPx, not the 152 the expand animation ends at.
		editFormBox.layoutParams?.height = 182.toPx(resources)
		editFormBox.requestLayout()
		buttonBinding.biometricLoginButton.visibility = View.GONE
		buttonBinding.accountLoginButton.visibility = View.GONE
		binding.manualLoginButton.visibility = View.GONE
		// Each prefill is gated by its own capability flag and reads the saved login info through
		// the presenter's view.
		if (CapabilityDecisions.getInstance().isUserPrefillEnabled())
			buttonBinding.editTextUser.setText(presenter?.view?.getLoginInfo()?.user)
		if (CapabilityDecisions.getInstance().isPasswordPrefillEnabled())
			buttonBinding.editTextPassword.setText(presenter?.view?.getLoginInfo()?.password)
		adjustFormLayout()
	}

	override fun hideKeyboard() {
		// Hide keyboard
		requireActivity().currentFocus.closeKeyboard()
	}

    companion object
}
