/**
 * Runs the open-play possession check once per tick. It measures every in-game player's distance
 * to the ball into Player2.distance, which GameState.update later reads. It then picks who picks
 * up a loose ball and, for a human-controlled team, which player is active. In set-piece phases it
 * does nothing, and reset and clear empty the shared possession state.
 */
final class Hud
{
    public static void update()
    {
        // Possession and control switching run only in open play, phase 0.
        if(GameState.phase != 0)
            return;
        Sprite ball = Sprite.matchBall;
        if(Player2.ballOwner != null)
            Player2.possessionTicks++;
        else
            Player2.possessionTicks = 0;
        // A ball is loose only when no one owns it and it lies within ±135744 in x and ±86592 in
        // y.
        boolean loose = Player2.ballOwner == null && Math.abs(ball.posX) <= 135744 && Math.abs(ball.posY) <= 86592;
        Player2 taker = null;
        Player2 first = null;
        // taker is the closest player able to pick the ball up now; first is the closest player of
        // either team, keepers included.
        int takeD = 0x7fffffff;
        int firstD = 0x7fffffff;
        boolean human = false;
        for(int t = 0; t < 2; t++)
        {
            GameState team = GameState.teams[t];
            Player2 near = null;
            int nearD = 0x7fffffff;
            for(int i = 0; i < 11; i++)
            {
                Player2 p = team.players[i];
                if(!Player2.inGame(p))
                    continue;
                int d = GameUtil.approxHypot(ball.posX - p.posX, ball.posY - p.posY);
                p.distance = d;
                // near leaves out slot 0, so the keeper is never picked by proximity switching.
                if(i != 0 && d < nearD)
                {
                    nearD = d;
                    near = p;
                }
                if(d < firstD)
                {
                    firstD = d;
                    first = p;
                }
                // a lob is taken only once it comes down, so that it can clear a player near the kicker
                if(loose && p.cooldown == 0 && ball.posZ < (p.type == 1 ? 6144 : 2560) && d < (p.type == 1 ? 2816 : 1792) && d < takeD
                        && (Sprite.mode != 1 || Sprite.pathZ[Sprite.pathStep] <= ball.posZ))
                {
                    takeD = d;
                    taker = p;
                }
            }
            // Only a human team, controlMode 0, gets control switching; a team under any other
            // mode is only measured.
            if(team.controlMode != 0)
                continue;
            human = true;
            Player2 active = Player2.activePlayer;
            // Priority: the ball owner first, then the pass target, then the nearest outfield
            // player.
            if(Player2.ballOwner != null && Player2.ballOwner.team == team)
            {
                if(active != Player2.ballOwner)
                    Player2.setActive(Player2.ballOwner);
            }
            else if(Player2.passTarget != null && Player2.passTarget.team == team)
            {
                if(active != Player2.passTarget && (GameCanvas.trainingMode != 6 || active != Player2.lastSwitched))
                    Player2.setActive(Player2.passTarget);
            }
            else if(near != null && (active == null || active.team != team || (GameCanvas.currentTime & 7L) == 0L && near != active && nearD + 2560 < active.distance))
                Player2.setActive(near);
        }
        // With no human team, the active player is cleared.
        if(!human && Player2.activePlayer != null)
            Player2.setActive(null);
        // The pickup waits until both teams are scanned, so the closest eligible player of either
        // side wins. With no taker, a loose ball records first as pendingOwner.
        if(taker != null)
            Player2.takeBall(taker);
        else
            Player2.pendingOwner = loose ? first : null;
    }

    /**
     * Drops the owner's hold and action before clearing every owner and target reference, so no
     * player keeps holdsBall after the reset.
     */
    public static void reset()
    {
        if(Player2.ballOwner != null)
        {
            Player2.ballOwner.holdsBall = false;
            Player2.ballOwner.action = 0;
        }
        Player2.ballOwner = null;
        Player2.passTarget = null;
        Player2.pendingOwner = null;
        Player2.power = 0;
        Player2.deadline = 0;
    }

    public static void clear()
    {
        reset();
        Player2.shotType = 0;
        Player2.aimDistance = 0;
        Player2.possessionTicks = 0;
        if(Player2.activePlayer != null)
            Player2.activePlayer.action = 0;
    }

    /**
     * Sets Player2.offsetX and offsetY to a vector of length len along dx, dy.
     */
    public static void showShot(int len, int dx, int dy, int z)
    {
        Player2.computeDirection(len, dx, dy);
    }
}
