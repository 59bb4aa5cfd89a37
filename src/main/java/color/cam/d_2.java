package color.cam;

/**
 * A parsed font-family resource: either its font files (e_2) or a provider request (g_2).
 */
public abstract class d_2 {
}
