/* stm32f4xx_hal_gpio.c: gpio driver of the example firmware package V1.15.0 */
#include "stm32f4xx_hal_gpio.h"
