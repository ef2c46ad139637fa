package auth.u16gw.com.base.apply.timer

interface ITimerListener {
    /**
     * Once a second: the seconds left when counting down, else the seconds gone.
     */
    fun onTimer(counter: Long)
}
