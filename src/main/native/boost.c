/*
 * boost: the app's own memory booster, run as "<files>/boost N".
 * It claims N megabytes (writing every page, so the memory is really taken), holds them for a
 * moment so the system frees memory elsewhere, then exits and gives them back.
 */
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define MEGABYTE (1024 * 1024)

int main(int argc, char **argv)
{
    long megabytes = argc > 1 ? atol(argv[1]) : 0;
    long i;

    for (i = 0; i < megabytes; i++) {
        char *block = malloc(MEGABYTE);
        if (block == NULL)
            break;
        memset(block, 1, MEGABYTE);
    }
    sleep(1);
    return 0;
}
